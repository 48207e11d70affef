/*
 * Carries the success flag and message of a response as Gson-mapped fields, each exposed under its
 * own JSON key.
 */
package jp.garrivan.cryanalyzer.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * ユーザーからの応答のJSONクラス.
 */
public final class UserResponseJson {

    /**
     * 正常/異常判定.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;

    /**
     * メッセージ.
     */
    @Expose
    @SerializedName("message")
    private String message;

    /**
     * Returns null when the JSON lacked success, so compare with Boolean.TRUE rather than
     * unboxing.
     */
    public final Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public final String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
