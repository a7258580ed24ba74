/*
 * Mutable bean for one betting record with a ball type, a stage number, red and blue number
 * strings and a sales time. It has plain getters and setters and does no validation or parsing.
 */
package com.lanbebex.bazhuazu.bean.home;

public class CaiPiaoZiBean {
    /*"ballType": "1",
                "stageNumber": "2017015",
            "bettingNumberRed": "1,2,3,4,5,6",
            "bettingNumberBlue": "7",
            "salesTime": "2017-06-20 00:00:08"*/
    private int ballType;
    private String stageNumber;
    /**
     * Holds the red numbers as one comma-separated string, as in the sample above. The bean never
     * splits or checks it.
     */
    private String bettingNumberRed;
    private String bettingNumberBlue;
    /**
     * Kept as raw text; nothing in this class parses it as a time.
     */
    private String salesTime;

    /**
     * Returns 0 until set, because the field is a primitive int with no initializer.
     */
    public int getBallType() {
        return ballType;
    }

    public void setBallType(int ballType) {
        this.ballType = ballType;
    }

    public String getStageNumber() {
        return stageNumber;
    }

    public void setStageNumber(String stageNumber) {
        this.stageNumber = stageNumber;
    }

    public String getBettingNumberRed() {
        return bettingNumberRed;
    }

    public void setBettingNumberRed(String bettingNumberRed) {
        this.bettingNumberRed = bettingNumberRed;
    }

    public String getBettingNumberBlue() {
        return bettingNumberBlue;
    }

    public void setBettingNumberBlue(String bettingNumberBlue) {
        this.bettingNumberBlue = bettingNumberBlue;
    }

    public String getSalesTime() {
        return salesTime;
    }

    public void setSalesTime(String salesTime) {
        this.salesTime = salesTime;
    }
}
