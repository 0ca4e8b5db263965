/*
 * Turns a signed JWT into a UserInfo and checks per-request operation tokens. validateToken
 * verifies the JWT with the configured key and copies its claims into the user. It then makes two
 * HTTP calls through OkHttpInstance, first for an access token using corp credentials and then for
 * the user's dataset ranges under the configured permission code, and folds those ranges into
 * data-permission entries. permissionAuth is separate: it reads an operation token from a header
 * or parameter and accepts it only if its operation is among the user's "fuc" values and one of
 * its HS256 signatures verifies. The injected fields must be set by Spring before either method
 * runs.
 */
package com.mimevex.bi.auth.encryptions.beans;

import com.mimevex.bi.http.OkHttpInstance;
import com.mimevex.bi.user.beans.AuthSource;
import com.mimevex.bi.user.beans.UserInfo;
import com.mimevex.bi.user.beans.UserModelPermission;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.impl.TextCodec;
import io.jsonwebtoken.impl.crypto.DefaultSignatureValidatorFactory;
import io.jsonwebtoken.impl.crypto.SignatureValidatorFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.CollectionUtils;

/**
 * 功能描述 用户校验
 */
public class XplatParseToken {
    private static final Logger log = LoggerFactory.getLogger(XplatParseToken.class);


    /**
     * The header is read first; the "operation_token" request parameter is the fallback.
     */
    public static final String OPERATION_TOKEN = "X-Operation-Token";

    /**
     * These five names become fieldRealName in the permission entries built by
     * commonXplatUserParams.
     */
    public static final String innerCompanyCodeRangeName = "CompanyCodeRange";

    public static final String outterTaxNoRangeName = "OutterTaxNoRange";

    public static final String innerExt1OptionsName = "InnerExt1";

    public static final String innerExt2OptionsName = "InnerExt2";

    public static final String innerExt3OptionsName = "InnerExt3";

    /**
     * Placeholders are filled in order: host, corp id, corp secret.
     */
    public final static String ACCESS_TOKEN_URL = "%s/security/access-token?corp_id=%s&corp_secret=%s";

    /**
     * Only the host is formatted in; the access token string is appended after the trailing "=".
     */
    public final static String DATA_PERMISSION_URL = "%s/zapi-v1/dataset/getRangeList?access_token=";

    /**
     * This key is used base64-encoded to verify JWTs, and raw as the prefix of the per-user HMAC
     * secret for operation tokens.
     */
    @Value("${xforce.encriptions.xplat.secret}")
    private String securityKey;

    public static final String TYPE = "typ";

    public static final String DISPLAY_NAME = "din";

    @Autowired
    private XplatAccessTokenProperties xplatAccessTokenProperties;

    @Value("${xforce.permissionCode}")
    private String permissionCode;

    @Autowired
    private OkHttpInstance okHttpInstance;

    public UserInfo validateToken(String token) throws IOException {
        Jws<Claims> jwt = null;
        try {
            // Both an expired token and any other parse or signature error return null, so the
            // caller cannot tell them apart except through the log.
            jwt = Jwts.parser().setSigningKey(TextCodec.BASE64.encode(securityKey)).parseClaimsJws(token);
        }catch (ExpiredJwtException e){
            log.info("TOken过期");
            return null;
        }catch (Exception e){
            log.info("TOken错误");
            return null;
        }
        Claims claims = jwt.getBody();
        XplatTokenBody xplatTokenBody = new XplatTokenBody(claims.getSubject()
                , claims.get(DISPLAY_NAME, String.class)
                , claims.get(TYPE, String.class)
                , claims.getExpiration()
                , claims);
        if (xplatTokenBody == null) {
            return null;
        }
        // 构造返回对象
        UserInfo userVo = new UserInfo();
        // 座席账号
        String athenaUser = xplatTokenBody.getSubject();
        userVo.setUsername(athenaUser);
        // The additional properties are the whole claims map, so the display name is also read
        // here from the "din" claim.
        if (xplatTokenBody.getAdditionalProperties() != null) {
            // 租户码
            String athenaTenant = (String) xplatTokenBody.getAdditionalProperties().get("TENANT_CODE");
            userVo.setTenantCode(athenaTenant);
            // 手机号
            String mobile = (String) xplatTokenBody.getAdditionalProperties().get("MOBILE");
            userVo.setMobile(mobile);
            //姓名
            String name = (String) xplatTokenBody.getAdditionalProperties().get(DISPLAY_NAME);
            userVo.setName(name);
            //操作
            String fuc = (String) xplatTokenBody.getAdditionalProperties().get("fuc");
            userVo.setFuc(fuc);
            //邮箱
            String email = (String) xplatTokenBody.getAdditionalProperties().get("email");
            userVo.setEmail(email);
        }
        userVo.setAuthSource(AuthSource.XPLAT);
        // 组装权限
        List<DataSetVo> dataPermission = getUserDataPermission(userVo.getUsername(), permissionCode, xplatAccessTokenProperties);
        Map pemission = new HashMap<>();
        // The only key set is "default"; its value is empty when no ranges came back.
        pemission.put("default",commonXplatUserParams(dataPermission));
        userVo.setPermissionParamS(pemission);
        // 返回对象
        return userVo;
    }

    private List<DataSetVo> getUserDataPermission(String subject
            , String operationName
            , XplatAccessTokenProperties xplatAccessTokenProperties
    ) throws IOException {
        String openAPIAccessTokenURL = String.format(ACCESS_TOKEN_URL,
                xplatAccessTokenProperties.getHost(),
                xplatAccessTokenProperties.getCorpId(),
                xplatAccessTokenProperties.getCorpSecret());
        // Posts an empty JSON object. A null response or a code other than the string "1" makes
        // the method return null.
        ResponseAccessToken accessToken = okHttpInstance.postBodyToClass(openAPIAccessTokenURL, "{}", null, ResponseAccessToken.class);
        if (accessToken == null) {
            return null;
        }
        if (!"1".equals(accessToken.getCode())) {
            return null;
        }
        // The access token from the response result is appended to the permission URL as its query
        // value.
        String permissionAPIURL = String.format(DATA_PERMISSION_URL, xplatAccessTokenProperties.getHost()).concat(accessToken.getResult());
        Map<String, String> params = new HashMap<>();
        params.put("account", subject);
        params.put("nodeEname", operationName);
        // Sends the username as "account" and the permission code as "nodeEname".
        DatasetGetRangeListResponse datasets = okHttpInstance.postBodyToClass(permissionAPIURL, params, null, DatasetGetRangeListResponse.class);
        if (datasets == null) {
            return null;
        }
        // Unlike the token response, this code is compared as the number 1.
        if (datasets.getCode() != 1) {
            return null;
        }
        return datasets.getListDataset();
    }

    private List<UserModelPermission.DataPermission> commonXplatUserParams(List<DataSetVo> dataSetVoList) {
        List<UserModelPermission.DataPermission> permissionBeanList = new ArrayList<>();
        // A null or empty list gives an empty result.
        if (!CollectionUtils.isEmpty(dataSetVoList)) {
            // Sets drop duplicates and blank values. For example, company ranges "A", "A" and "B"
            // over three datasets give one CompanyCodeRange entry with the single value "A,B".
            // Because these are HashSets, the join order is not fixed.
            Set<String> innerCompanyCodeRange = new HashSet<>();
            Set<String> outterTaxNoRange = new HashSet<>();
            Set<String> innerExt1Options = new HashSet<>();
            Set<String> innerExt2Options = new HashSet<>();
            Set<String> innerExt3Options = new HashSet<>();
            for (DataSetVo dto : dataSetVoList) {
                if (StringUtils.isNotEmpty(dto.getInnerCompanyCodeRange())) {
                    innerCompanyCodeRange.add(dto.getInnerCompanyCodeRange());
                }
                if (StringUtils.isNotEmpty(dto.getOutterTaxNoRange())) {
                    outterTaxNoRange.add(dto.getOutterTaxNoRange());
                }
                if (StringUtils.isNotEmpty(dto.getInnerExt1Options())) {
                    innerExt1Options.add(dto.getInnerExt1Options());
                }
                if (StringUtils.isNotEmpty(dto.getInnerExt2Options())) {
                    innerExt2Options.add(dto.getInnerExt2Options());
                }
                if (StringUtils.isNotEmpty(dto.getInnerExt3Options())) {
                    innerExt3Options.add(dto.getInnerExt3Options());
                }
            }
            // Each field yields at most one entry, and only when at least one non-empty value was
            // seen.
            if (!innerCompanyCodeRange.isEmpty()){
                String innerCompanyCodeRangeStr = StringUtils.join(innerCompanyCodeRange,",");
                addPermissionBi(XplatParseToken.innerCompanyCodeRangeName,innerCompanyCodeRangeStr,permissionBeanList);
            }
            if (!outterTaxNoRange.isEmpty()){
                String outterTaxNoRangeStr = StringUtils.join(outterTaxNoRange,",");
                addPermissionBi(XplatParseToken.outterTaxNoRangeName,outterTaxNoRangeStr,permissionBeanList);
            }
            if (!innerExt1Options.isEmpty()){
                String innerExt1OptionsStr = StringUtils.join(innerExt1Options,",");
                addPermissionBi(XplatParseToken.innerExt1OptionsName,innerExt1OptionsStr,permissionBeanList);
            }
            if (!innerExt2Options.isEmpty()){
                String innerExt2OptionsStr = StringUtils.join(innerExt2Options,",");
                addPermissionBi(XplatParseToken.innerExt2OptionsName,innerExt2OptionsStr,permissionBeanList);
            }
            if (!innerExt3Options.isEmpty()){
                String innerExt3OptionsStr = StringUtils.join(innerExt3Options,",");
                addPermissionBi(XplatParseToken.innerExt3OptionsName,innerExt3OptionsStr,permissionBeanList);
            }
        }
        return permissionBeanList;
    }

    private void addPermissionBi(String field, String value, List<UserModelPermission.DataPermission> biPermissionBeans) {
        UserModelPermission.DataPermission biPermissionBean = new UserModelPermission.DataPermission();
        biPermissionBean.setFieldType("string");
        biPermissionBean.setFieldRealName(field);
        UserModelPermission.DataPermission.DataPermissionValue dataPermissionValue = new UserModelPermission.DataPermission.DataPermissionValue();
        // The value list holds one element, the whole comma-joined string, not the separate items.
        dataPermissionValue.setValueList(Arrays.asList(value));
        dataPermissionValue.setSelectType("standardSelect");
        biPermissionBean.setDataPermissionValues(Arrays.asList(dataPermissionValue));
        biPermissionBeans.add(biPermissionBean);
    }

    public boolean permissionAuth(HttpServletRequest request, UserInfo userVo){
        String operationToken = getOperationToken(request);
        // Both path and dataAccessId come from request parameters and feed the API name that is
        // checked against the signature.
        String path = request.getParameter("path");
        String dataAccessId = request.getParameter("dataAccessId");
        if(haveAccessAuthority(userVo, operationToken, path, dataAccessId)){
            return true;
        }else{
            return false;
        }
    }

    private boolean haveAccessAuthority(UserInfo tokenBody, String operationToken, String path, String dataAccessId) {
        String funcs = tokenBody.getFuc();
        // The operation token has the form "operation:signatures". A missing token or an empty
        // "fuc" denies access.
        if (StringUtils.isEmpty(operationToken) || funcs == null || funcs.isEmpty()) {
            return false;
        }
        String[] tokenParts = operationToken.split(":");
        // For example, "export:s1.s2" splits into "export" and "s1.s2". "export:" gives only one
        // part, because split drops trailing empty strings, and is denied. So is any token with a
        // second colon.
        if (tokenParts.length != 2) {
            return false;
        }
        String[] operations = funcs.split(",");
        String operationName = tokenParts[0];
        // "fuc" is a comma-separated list, and the operation name must equal one entry exactly.
        if (Stream.of(operations).noneMatch(opt -> operationName.equals(opt))) {
            return false;
        }
        // For example, path "/x/report.cda" with dataAccessId "q1" gives cdaName "report.cda" and
        // apiName "report.q1". A path without "/" gives an empty cdaName.
        String cdaName = StringUtils.substringAfterLast(path, "/");
        String apiName = StringUtils.replace(cdaName, "cda", dataAccessId);
        // Signatures are separated by literal dots, and a single valid one is enough.
        String[] apiSignatures = tokenParts[1].split("\\.");
        if (Stream.of(apiSignatures).noneMatch(sign -> validateOperationToken(operationName, apiName, tokenBody.getUsername(), sign))) {
            return false;
        }
        return true;
    }

    private String getOperationToken(HttpServletRequest request) {
        String operationToken = request.getHeader(XplatParseToken.OPERATION_TOKEN);
        if (operationToken == null) {
            operationToken = request.getParameter("operation_token");
        }
        return operationToken;
    }

    private boolean validateOperationToken(String operationName, String apiName, String operatorName, String signature) {
        try {
            // A signature is either "params$$sig" or just "sig", where params is base64url text.
            // With any other number of parts, the first part is used as the signature and no
            // params are used.
            String[] signatureArray = signature.split("\\$\\$");
            String params = signatureArray.length == 2 ? signatureArray[0] : "";
            String realSignature = signatureArray.length == 2 ? signatureArray[1] : signatureArray[0];
            String decodedParams = StringUtils.isEmpty(params) ? "" : TextCodec.BASE64URL.decodeToString(params);
            // For example, operation "export", API "report.q1" and no params sign the content
            // "export-report.q1$$". The secret is the key, a dot, and the username, so a signature
            // only verifies for that user.
            String content = operationName + "-" + apiName + "$$" + decodedParams;
            String secret = securityKey + "." + operatorName;
            if (validateHS256Signature(content, secret, realSignature)) {
                return true;
            }
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private boolean validateHS256Signature(String content, String secret, String signature) {
        SignatureValidatorFactory factory = DefaultSignatureValidatorFactory.INSTANCE;
        // The HMAC-SHA256 key is built from the UTF-8 bytes of the secret. The signature is
        // base64url-decoded before the validator checks it against the UTF-8 bytes of the content.
        SecretKeySpec key = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), SignatureAlgorithm.HS256.getJcaName());
        return factory.createSignatureValidator(SignatureAlgorithm.HS256, key).isValid(content.getBytes(StandardCharsets.UTF_8), TextCodec.BASE64URL.decode(signature));
    }
}
