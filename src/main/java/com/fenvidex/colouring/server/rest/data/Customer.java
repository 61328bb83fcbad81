/*
 * Holds one customer's account and profile details as private fields with a getter and setter for
 * each. These cover tokens, a digest string, a type, names, email, avatar values, and expiry and
 * last-refresh times. Nothing is validated, derived or copied: each getter returns exactly the
 * reference or value last passed to its setter, and the string fields stay null until set.
 */
package com.fenvidex.colouring.server.rest.data;

/**
 * POJO - holding customer details.
 *
 */
public class Customer {

    /**
     * Starts at -1 until setId stores a value; every other field starts as null or 0.
     */
    private int id = -1;
    /**
     * token and customerToken are separate fields with separate accessors, so setting one leaves
     * the other unchanged.
     */
    private String token;
    private String customerToken;
    private String customerMd5;
    private String type;
    private String firstname;
    private String surname;
    private String name;
    private String email;
    private String avatarUri;
    private String alias;
    private String avatarAlias;
    /**
     * Both longs start at 0 and are stored exactly as given; no unit or conversion is applied
     * here.
     */
    private long expires;
    private long lastRefreshed;

    public String getAlias() {
        return alias;
    }

    /**
     * @return the avatarAlias
     */
    public String getAvatarAlias() {
        return avatarAlias;
    }

    /**
     * @return the avatarUri
     */
    public String getAvatarUri() {
        return avatarUri;
    }

    /**
     * @return the customerMd5
     */
    public String getCustomerMd5() {
        return customerMd5;
    }

    /**
     * @return the customerToken
     */
    public String getCustomerToken() {
        return customerToken;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return the expires
     */
    public long getExpires() {
        return expires;
    }

    /**
     * @return the firstname
     */
    public String getFirstname() {
        return firstname;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    public long getLastRefreshed() {
        return lastRefreshed;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the surname
     */
    public String getSurname() {
        return surname;
    }

    /**
     * @return the token
     */
    public String getToken() {
        return token;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAvatarAlias(String avatarAlias) {
        this.avatarAlias = avatarAlias;
    }

    public void setAvatarUri(String avatarUri) {
        this.avatarUri = avatarUri;
    }

    public void setCustomerMd5(String customerMd5) {
        this.customerMd5 = customerMd5;
    }

    public void setCustomerToken(String customerToken) {
        this.customerToken = customerToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    /**
     * Accepts any int, including -1, which matches the default held before any call.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setLastRefreshed(final long lastRefreshed) {
        this.lastRefreshed = lastRefreshed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }

}
