/*
 * Gson model with two parts. card_info is bound to the typed CardInfo, while card_result stays a
 * raw JsonObject whose keys are read by whoever uses it. The getters and setters only pass the
 * fields through.
 */
package com.tencent.app.ocr.model;

import com.baidu.ocr.sdk.model.Location;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class IDCardInfo {
    @SerializedName(value = "card_info")
    private CardInfo cardInfo;
    /**
     * Kept as a JsonObject, so any keys inside it are accepted without a fixed schema.
     */
    @SerializedName(value = "card_result")
    private JsonObject cardResult;

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    public JsonObject getCardResult() {
        return cardResult;
    }

    public void setCardResult(JsonObject cardResult) {
        this.cardResult = cardResult;
    }

    /**
     * Static nested, so it needs no enclosing IDCardInfo instance. Each field is bound to a
     * snake_case key, and keys missing from the JSON leave the ints at 0 and the strings and
     * location null.
     */
    public static class CardInfo {
        @SerializedName(value = "direction")
        private int direction;
        @SerializedName(value = "risk_type")
        private String riskType;
        @SerializedName(value = "image_status")
        private String imageStatus;
        @SerializedName(value = "card_type")
        private String cardType;
        /**
         * An int, unlike the string fields around it, so a missing key reads as 0.
         */
        @SerializedName(value = "idcard_number_type")
        private int idcardNumberType;
        @SerializedName(value = "card_location")
        private Location location;

        public int getDirection() {
            return direction;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public String getRiskType() {
            return riskType;
        }

        public void setRiskType(String riskType) {
            this.riskType = riskType;
        }

        public String getImageStatus() {
            return imageStatus;
        }

        public void setImageStatus(String imageStatus) {
            this.imageStatus = imageStatus;
        }

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public int getIdcardNumberType() {
            return idcardNumberType;
        }

        public void setIdcardNumberType(int idcardNumberType) {
            this.idcardNumberType = idcardNumberType;
        }

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }
    }
}
