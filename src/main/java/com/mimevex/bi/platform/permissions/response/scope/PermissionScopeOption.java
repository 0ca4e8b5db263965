/*
 * A mutable holder pairing a permission scope code with its display name, compared by value on
 * both fields. Equality, hashing and the text form all read through the getters, so two instances
 * with the same code and name, nulls included, are equal and hash alike.
 */
package com.mimevex.bi.platform.permissions.response.scope;

/**
 * 权限范围
 */

public class PermissionScopeOption {

	private String permissionScopeCode;

	private String permissionScopeName;

	public String getPermissionScopeCode() {
		return permissionScopeCode;
	}

	public String getPermissionScopeName() {
		return permissionScopeName;
	}

	public void setPermissionScopeCode(final String permissionScopeCode) {
		this.permissionScopeCode = permissionScopeCode;
	}

	public void setPermissionScopeName(final String permissionScopeName) {
		this.permissionScopeName = permissionScopeName;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof PermissionScopeOption)) {
			return false;
		}
		final PermissionScopeOption other = (PermissionScopeOption) o;
		// Asking the other object too lets a subclass that overrides canEqual refuse equality with
		// a plain instance, which keeps equals symmetric.
		if (!other.canEqual(this)) {
			return false;
		}
		final Object this$permissionScopeCode = this.getPermissionScopeCode();
		final Object other$permissionScopeCode = other.getPermissionScopeCode();
		// Null-safe check: two nulls match, while a null against a non-null value fails.
		if (this$permissionScopeCode == null ? other$permissionScopeCode != null : !this$permissionScopeCode.equals(other$permissionScopeCode)) {
			return false;
		}
		final Object this$permissionScopeName = this.getPermissionScopeName();
		final Object other$permissionScopeName = other.getPermissionScopeName();
		if (this$permissionScopeName == null ? other$permissionScopeName != null : !this$permissionScopeName.equals(other$permissionScopeName)) {
			return false;
		}
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof PermissionScopeOption;
	}

	@Override
	public int hashCode() {
		// Null fields count as 43, so with both null the result is (1*59+43)*59+43 = 6061.
		final int PRIME = 59;
		int result = 1;
		final Object $permissionScopeCode = this.getPermissionScopeCode();
		result = result * PRIME + ($permissionScopeCode == null ? 43 : $permissionScopeCode.hashCode());
		final Object $permissionScopeName = this.getPermissionScopeName();
		result = result * PRIME + ($permissionScopeName == null ? 43 : $permissionScopeName.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Null fields print as the text "null".
		return "PermissionScopeOption(permissionScopeCode=" + this.getPermissionScopeCode() + ", permissionScopeName=" + this.getPermissionScopeName() + ")";
	}
}
