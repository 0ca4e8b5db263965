/*
 * Holds the parameters for one dataset as a serializable, mutable bean: identity, name and
 * description, tenant identifiers, the document type option, a company code range and a seller tax
 * number range expression, ten extension option strings and a read/write flag. Every field starts
 * as null, and each setter stores its argument exactly as given, with no checks or parsing.
 * Callers therefore read back whatever they last set.
 */
package com.mimevex.bi.auth.bean;

import java.io.Serializable;

/**
 * 数据集vo对象，创建数据集、更新数据集功能的参数对象
 * 
 */
public class DataSetVo implements Serializable {
	/**
	 * Keeping this fixed keeps serialized instances readable after the class changes; changing it
	 * makes earlier serialized forms fail to deserialize.
	 */
	private static final long	serialVersionUID		= 8109989091706170192L;
	/**
	 * Null until set; nothing in this bean requires an id, so a caller must decide what a missing
	 * id means.
	 */
	private Long				datasetId				= null;
	private String				datasetName				= null;
	private String				descInfo				= null;
	private Long				tenantId				= null;
	/**
	 * Tenant code is a second Long, separate from tenantId; setting one never touches the other.
	 */
	private Long				tenantCode				= null;
	/** 单据类型选项 */
	private String				documentType		= null;
	/** 进项公司代码选项 */
	private String				innerCompanyCodeRange	= null;
	/** 销售方税号范围表达式 */
	private String				outterTaxNoRange	= null;
	/**
	 * Extension options 1 to 5 are declared here and 6 to 10 after the accessors; each is an
	 * opaque string that this bean never parses.
	 */
	private String				innerExt1Options	= null;
	private String				innerExt2Options	= null;
	private String				innerExt3Options	= null;
	private String				innerExt4Options	= null;
	private String				innerExt5Options	= null;

	public Long getDatasetId() {
		return datasetId;
	}

	public void setDatasetId(Long datasetId) {
		this.datasetId = datasetId;
	}

	public String getDatasetName() {
		return datasetName;
	}

	public void setDatasetName(String datasetName) {
		this.datasetName = datasetName;
	}

	public String getDescInfo() {
		return descInfo;
	}

	public void setDescInfo(String descInfo) {
		this.descInfo = descInfo;
	}

	public Long getTenantId() {
		return tenantId;
	}

	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}

	public Long getTenantCode() {
		return tenantCode;
	}

	public void setTenantCode(Long tenantCode) {
		this.tenantCode = tenantCode;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public String getInnerCompanyCodeRange() {
		return innerCompanyCodeRange;
	}

	public void setInnerCompanyCodeRange(String innerCompanyCodeRange) {
		this.innerCompanyCodeRange = innerCompanyCodeRange;
	}

	public String getOutterTaxNoRange() {
		return outterTaxNoRange;
	}

	public void setOutterTaxNoRange(String outterTaxNoRange) {
		this.outterTaxNoRange = outterTaxNoRange;
	}

	public String getInnerExt1Options() {
		return innerExt1Options;
	}

	public void setInnerExt1Options(String innerExt1Options) {
		this.innerExt1Options = innerExt1Options;
	}

	public String getInnerExt2Options() {
		return innerExt2Options;
	}

	public void setInnerExt2Options(String innerExt2Options) {
		this.innerExt2Options = innerExt2Options;
	}

	public String getInnerExt3Options() {
		return innerExt3Options;
	}

	public void setInnerExt3Options(String innerExt3Options) {
		this.innerExt3Options = innerExt3Options;
	}

	public String getInnerExt4Options() {
		return innerExt4Options;
	}

	public void setInnerExt4Options(String innerExt4Options) {
		this.innerExt4Options = innerExt4Options;
	}

	public String getInnerExt5Options() {
		return innerExt5Options;
	}

	public void setInnerExt5Options(String innerExt5Options) {
		this.innerExt5Options = innerExt5Options;
	}

	/**
	 * This getter reads a field declared further down, which Java allows because field order
	 * within a class does not limit access from methods.
	 */
	public String getInnerExt6Options() {
		return innerExt6Options;
	}

	public void setInnerExt6Options(String innerExt6Options) {
		this.innerExt6Options = innerExt6Options;
	}

	public String getInnerExt7Options() {
		return innerExt7Options;
	}

	public void setInnerExt7Options(String innerExt7Options) {
		this.innerExt7Options = innerExt7Options;
	}

	public String getInnerExt8Options() {
		return innerExt8Options;
	}

	public void setInnerExt8Options(String innerExt8Options) {
		this.innerExt8Options = innerExt8Options;
	}

	public String getInnerExt9Options() {
		return innerExt9Options;
	}

	public void setInnerExt9Options(String innerExt9Options) {
		this.innerExt9Options = innerExt9Options;
	}

	public String getInnerExt10Options() {
		return innerExt10Options;
	}

	public void setInnerExt10Options(String innerExt10Options) {
		this.innerExt10Options = innerExt10Options;
	}

	/**
	 * The flag is a free string, and no set of allowed values is enforced here.
	 */
	public String getReadWriteFlag() {
		return readWriteFlag;
	}

	public void setReadWriteFlag(String readWriteFlag) {
		this.readWriteFlag = readWriteFlag;
	}

	/**
	 * These fields are declared below the methods but behave like the ones above, and they also
	 * default to null.
	 */
	private String				innerExt6Options	= null;
	private String				innerExt7Options	= null;
	private String				innerExt8Options	= null;
	private String				innerExt9Options	= null;
	private String				innerExt10Options	= null;
	private String				readWriteFlag		= null;
}
