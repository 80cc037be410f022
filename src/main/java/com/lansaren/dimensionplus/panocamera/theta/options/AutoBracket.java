/*
 * Holds a bracket capture plan: a shot count and the list of per-shot BracketParameters. The list
 * constructor copies the entries into a new list and sets the count from its size. isFullParameter
 * and isV3Parameter inspect only the first entry, and canStartCapture requires at least two
 * entries.
 */
package com.lansaren.dimensionplus.panocamera.theta.options;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AutoBracket implements Serializable {
    private Integer _bracketNumber;
    private List<BracketParameters> _bracketParameters;
    private static final int CAN_SHOOT_LIST_NUM = 2;
    public AutoBracket() {
    }

    /**
     * The list is copied, but the BracketParameters objects are shared. The count is set only
     * here, and setBracketParameters does not update it.
     */
    public AutoBracket(List<BracketParameters> bracketParameters) {
        int num = bracketParameters.size();
        _bracketNumber = num;
        _bracketParameters = new ArrayList<>(num);
        for (BracketParameters parameters: bracketParameters) {
            _bracketParameters.add(parameters);
        }
    }

    public Integer getBracketNumber() {
        return _bracketNumber;
    }

    public void setBracketNumber(Integer bracketNumber) {
        this._bracketNumber = bracketNumber;
    }

    public List<BracketParameters> getBracketParameters() {
        return _bracketParameters;
    }

    public void setBracketParameters(List<BracketParameters> bracketParameters) {
        this._bracketParameters = bracketParameters;
    }

    /**
     * Throws if the list is null or empty; canStartCapture returning true guarantees at least one
     * entry.
     */
    public boolean isFullParameter() {
        return _bracketParameters.get(0).isFullParameter();
    }

    public boolean isV3Parameter() {
        return _bracketParameters.get(0).isV3Parameter();
    }

    public boolean canStartCapture() {
        return (_bracketParameters != null && _bracketParameters.size() >= CAN_SHOOT_LIST_NUM);
    }

    public int describeContents() {
        return 0;
    }

}
