package com.pritetor.ctaccountsmanager;

/**
 * A validated library account. It is stored and passed between screens as Gson JSON.
 */
public class CTPatronAccount {
    public String barcode;
    public String password;
    public String name;
}
