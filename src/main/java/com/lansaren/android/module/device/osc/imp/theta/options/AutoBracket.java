/*
 * Holds a bracket shoot as a count and a list of per-shot BracketParameters. It answers whether
 * the set can be shot and, judging from the first shot, which parameter style it uses.
 */
package com.lansaren.android.module.device.osc.imp.theta.options;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AutoBracket implements Serializable {

    private static final int CAN_SHOOT_LIST_NUM = 2;
    private Integer _bracketNumber;
    private List<BracketParameters> _bracketParameters;

    public AutoBracket() {
    }

    public AutoBracket(List<BracketParameters> bracketParameters) {
        _bracketNumber = bracketParameters.size();
        // The count comes from the list size and the entries are copied into a new list, so later
        // adds or removes on the caller's list do not affect this object. A null argument throws
        // NullPointerException.
        _bracketParameters = new ArrayList<>(_bracketNumber);
        for (BracketParameters p : bracketParameters) {
            _bracketParameters.add(p);
        }
    }

    /**
     * ブラケットパラメータが撮影できるかチェックを行う
     * <p>
     * リストのサイズが2以上の場合は撮影が可能
     *
     * @return 撮影可能: {@code true} 撮影不可能: {@code false}
     */
    public boolean canStartCapture() {
        // A null list, or one with fewer than two shots (e.g. size 1), cannot start.
        if (_bracketParameters == null || _bracketParameters.size() < CAN_SHOOT_LIST_NUM) {
            return false;
        }
        return true;
    }

    public Integer getBracketNumber() {
        return _bracketNumber;
    }

    public List<BracketParameters> getBracketParameters() {
        return _bracketParameters;
    }

    public boolean isFullParameter() {
        // Only the first shot is checked, here and in isV3Parameter. An empty list throws
        // IndexOutOfBoundsException and a null one throws NullPointerException.
        return _bracketParameters.get(0).isFullParameter();
    }

    public boolean isV3Parameter() {
        return _bracketParameters.get(0).isV3Parameter();
    }

    public void setBracketNumber(Integer bracketNumber) {
        _bracketNumber = bracketNumber;
    }

    /**
     * Does not update the bracket number, so the count and the list size can differ after this
     * call.
     */
    public void setBracketParameters(List<BracketParameters> params) {
        _bracketParameters = params;
    }

    public int describeContents() {
        return 0;
    }
}
