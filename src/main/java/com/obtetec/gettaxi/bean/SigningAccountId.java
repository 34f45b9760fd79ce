/*
 * The account id the user last used with a signing company, as SigningDb keeps it.
 */
package com.obtetec.gettaxi.bean;

public class SigningAccountId {
    private String companyId;
    private String accountId;

    public SigningAccountId(String companyId, String accountId) {
        this.companyId = companyId;
        this.accountId = accountId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getAccountId() {
        return accountId;
    }
}
