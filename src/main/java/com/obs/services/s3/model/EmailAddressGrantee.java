/*
 * Grantee identified by an email address. The address is the only state: getIdentifier and
 * toString return it, and equality and hashing depend on it alone, so two grantees with the same
 * address count as equal in sets and maps.
 */
package com.obs.services.s3.model;

/**
 * 邮箱地址类型的被授权人
 */
public class EmailAddressGrantee implements Grantee {
    private String emailAddress = null;

    public EmailAddressGrantee(String emailAddressIdentifier) {
        this.setIdentifier(emailAddressIdentifier);
    }

    @Override
    public String getTypeIdentifier() {
        // The type tag is fixed and does not depend on the stored address.
        return "emailAddress";
    }

    @Override
    public void setIdentifier(String identifier) {
        this.emailAddress = identifier;
    }

    @Override
    public String getIdentifier() {
        return this.emailAddress;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null address hashes to 31 (31 * 1 + 0). This matches equals, which treats two null
        // addresses as equal.
        result = prime * result + ((emailAddress == null) ? 0 : emailAddress.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EmailAddressGrantee other = (EmailAddressGrantee) obj;
        if (emailAddress == null) {
            if (other.emailAddress != null)
                return false;
        } else if (!emailAddress.equals(other.emailAddress))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return this.emailAddress;
    }
}
