package com.bradabex.viggoandroidtvlauncher.object;

/**
 * Holds the operational and business unit icon groups, both null until set.
 */
public class Icons {

    private OperationalUnit operationalUnit;

    private BusinessUnit businessUnit;

    /**
     * @return the operationalUnit
     */
    public OperationalUnit getOperationalUnit() {
        return operationalUnit;
    }

    /**
     * @param operationalUnit the operationalUnit to set
     */
    public void setOperationalUnit(OperationalUnit operationalUnit) {
        this.operationalUnit = operationalUnit;
    }

    /**
     * @return the businessUnit
     */
    public BusinessUnit getBusinessUnit() {
        return businessUnit;
    }

    /**
     * @param businessUnit the businessUnit to set
     */
    public void setBusinessUnit(BusinessUnit businessUnit) {
        this.businessUnit = businessUnit;
    }

}
