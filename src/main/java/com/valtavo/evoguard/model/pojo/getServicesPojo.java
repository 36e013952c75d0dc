/*
 * Gson model for one service record, mapping snake_case JSON keys such as "order_id" and
 * "next_due_date" to String, boxed Integer or Object fields. A nested getServicesProductsPojo is
 * read from the "products" object. Getters and setters read and write the fields directly, with no
 * conversion or checks, and keys missing from the JSON leave their fields null.
 */
package com.valtavo.evoguard.model.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class getServicesPojo {

    /**
     * id, orderId, userId, invoiceId, productId and recalculate are boxed Integers, so a missing
     * or JSON null key gives null instead of 0, and unboxing that throws NullPointerException.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("order_id")
    @Expose
    private Integer orderId;
    @SerializedName("user_id")
    @Expose
    private Integer userId;
    @SerializedName("invoice_id")
    @Expose
    private Integer invoiceId;
    @SerializedName("username")
    @Expose
    private String username;
    /**
     * Held as a plain String exactly as received; the class neither masks nor transforms it.
     */
    @SerializedName("password")
    @Expose
    private String password;
    /**
     * Dates stay as raw strings, and parsing and format checks are left to callers.
     */
    @SerializedName("next_due_date")
    @Expose
    private String nextDueDate;
    /**
     * terminationDate, suspendedAt and completedDate are Object, unlike nextDueDate, so a
     * non-string JSON value keeps its Gson type (map, list, Double or Boolean) instead of becoming
     * text.
     */
    @SerializedName("termination_date")
    @Expose
    private Object terminationDate;
    @SerializedName("suspended_at")
    @Expose
    private Object suspendedAt;
    @SerializedName("completed_date")
    @Expose
    private Object completedDate;
    /**
     * term and period are Strings, so Gson stores a numeric JSON value here as its text.
     */
    @SerializedName("term")
    @Expose
    private String term;
    @SerializedName("period")
    @Expose
    private String period;
    /**
     * promocode, promoused, note and subscriptionId are Object, so callers must check instanceof
     * before casting.
     */
    @SerializedName("promocode")
    @Expose
    private Object promocode;
    @SerializedName("promoused")
    @Expose
    private Object promoused;
    @SerializedName("product_id")
    @Expose
    private Integer productId;
    @SerializedName("paymentmethod")
    @Expose
    private String paymentmethod;
    @SerializedName("note")
    @Expose
    private Object note;
    @SerializedName("subscription_id")
    @Expose
    private Object subscriptionId;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Declared Integer, so a JSON true or false here makes Gson throw during deserialization
     * instead of converting the value.
     */
    @SerializedName("recalculate")
    @Expose
    private Integer recalculate;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    /**
     * Nested object deserialized by Gson into getServicesProductsPojo; it is null when the
     * "products" key is absent or JSON null, so check it before reading its fields.
     */
    @SerializedName("products")
    @Expose
    private getServicesProductsPojo products;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(Integer invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNextDueDate() {
        return nextDueDate;
    }

    public void setNextDueDate(String nextDueDate) {
        this.nextDueDate = nextDueDate;
    }

    /**
     * Returns the raw JSON value, or null when the key is absent or JSON null.
     */
    public Object getTerminationDate() {
        return terminationDate;
    }

    public void setTerminationDate(Object terminationDate) {
        this.terminationDate = terminationDate;
    }

    public Object getSuspendedAt() {
        return suspendedAt;
    }

    public void setSuspendedAt(Object suspendedAt) {
        this.suspendedAt = suspendedAt;
    }

    public Object getCompletedDate() {
        return completedDate;
    }

    public void setCompletedDate(Object completedDate) {
        this.completedDate = completedDate;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public Object getPromocode() {
        return promocode;
    }

    public void setPromocode(Object promocode) {
        this.promocode = promocode;
    }

    public Object getPromoused() {
        return promoused;
    }

    public void setPromoused(Object promoused) {
        this.promoused = promoused;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getPaymentmethod() {
        return paymentmethod;
    }

    public void setPaymentmethod(String paymentmethod) {
        this.paymentmethod = paymentmethod;
    }

    public Object getNote() {
        return note;
    }

    public void setNote(Object note) {
        this.note = note;
    }

    public Object getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(Object subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getRecalculate() {
        return recalculate;
    }

    public void setRecalculate(Integer recalculate) {
        this.recalculate = recalculate;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Returns the same nested instance Gson built, not a copy, so changes made through it show in
     * this record.
     */
    public getServicesProductsPojo getProducts() {
        return products;
    }

    public void setProducts(getServicesProductsPojo products) {
        this.products = products;
    }

}
