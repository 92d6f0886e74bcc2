package com.elrovo.express.data;

import com.elrovo.express.network.HttpManager;

/**
 * The signed-in courier. _id is the local row id in the user table and doubles as the
 * belong_to value of every row the user owns; Long.MIN_VALUE means no row yet.
 */
public class User {
    private static volatile User mCurrentUser;

    private long _id = Long.MIN_VALUE;
    private String userId;
    private String name;
    private String idCard;
    private String phone;
    private String accessToken;
    private Company company;
    private Agency agency;
    private int approveStatus;
    private boolean verified;

    public static User getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * Makes this user the current one.
     */
    public void register() {
        mCurrentUser = this;
    }

    public long belongTo() {
        return _id;
    }

    public String belongToString() {
        return String.valueOf(_id);
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    /**
     * Null when the user belongs to no agency.
     */
    public Agency getAgency() {
        return agency;
    }

    public void setAgency(Agency agency) {
        this.agency = agency;
    }

    /**
     * A verify code from HttpManager (61 verified, 62 never uploaded, 63 failed, 64 in progress),
     * 0 when never checked.
     */
    public int getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(int approveStatus) {
        this.approveStatus = approveStatus;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isVerifiedSuccessfully() {
        return verified || approveStatus == HttpManager.HINT_IDENTITY_VERIFY_SUCCESS;
    }
}
