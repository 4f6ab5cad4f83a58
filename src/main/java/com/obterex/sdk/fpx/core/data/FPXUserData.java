/*
 * Public holder of an account id and a user id, with no accessors.
 */
package com.obterex.sdk.fpx.core.data;

public class FPXUserData {
    public String accountId;
    public String userId;
}
