/*
 * Answers capability questions about a connected camera from two strings fixed at construction:
 * its model name and its firmware version. Each public boolean query matches the model name
 * against five exact model strings. It then either returns a fixed answer or runs a firmware
 * threshold test through the private isFirmUnder comparator, which compares dot-separated blocks
 * as integers. Null fields or an unrecognised model make every query return false. Most queries
 * turn a malformed version into false, but canDoReleaseCounts passes the exception to its caller.
 * Instances hold no other state, so a result depends only on the two stored strings.
 */
package com.lansaren.android.module.device.osc.imp.theta.options;

import java.io.Serializable;

public class CameraFirmVersion implements Serializable {
    /**
     * Number of dot-separated numeric blocks that isFirmUnder expects in both the firmware string
     * and the threshold for every model except V and Z1. For example, "01.82" splits into two
     * blocks.
     */
    private static final int FIRMVERSION_BLOCK_COUNT = 2;
    /**
     * Block count required when the model is V or Z1, whose versions look like "3.00.1".
     * isFirmUnder throws on any string with a different count.
     */
    private static final int V_Z1_FIRMVERSION_BLOCK_COUNT = 3;
    /**
     * String.split takes a regular expression, so the dot is escaped. An unescaped "." would match
     * every character and leave no blocks at all.
     */
    private static final String FIRMVERSION_SEPARATOR = "\\.";

    /**
     * Two-block thresholds, usable only against two-block firmware strings. Leading zeros do no
     * harm because each block is parsed as an int, so "01.20" compares as 1 and then 20.
     */
    public static final String SC_FIRMVERSION_0120 = "01.20";
    public static final String S_FIRMVERSION_0120 = "01.20";
    public static final String S_FIRMVERSION_0141 = "01.41";
    public static final String S_FIRMVERSION_0160 = "01.60";
    public static final String S_FIRMVERSION_0182 = "01.82";
    public static final String SC2_FIRMVERSION_0110 = "01.10";
    public static final String SC2_FIRMVERSION_0120 = "01.20";

    // SC2 最新バージョン
    private static final String SC2_LATEST_FIRMVERSION = "01.20";

    /**
     * Three-block thresholds checked against V firmware. Blocks compare numerically, so "3.10.1"
     * ranks above "3.04.1" because 10 > 4 in the second block.
     */
    private static final String V_FIRMVERSION_1101 = "1.10.1";
    private static final String V_FIRMVERSION_2002 = "2.00.2";
    private static final String V_FIRMVERSION_2101 = "2.10.1";
    private static final String V_FIRMVERSION_2301 = "2.30.1";
    private static final String V_FIRMVERSION_2501 = "2.50.1";
    private static final String V_FIRMVERSION_3000 = "3.00.0";
    private static final String V_FIRMVERSION_3001 = "3.00.1";
    private static final String V_FIRMVERSION_3031 = "3.03.1";
    private static final String V_FIRMVERSION_3041 = "3.04.1";
    private static final String V_FIRMVERSION_3061 = "3.06.1";
    private static final String V_FIRMVERSION_3101 = "3.10.1";
    private static final String V_FIRMVERSION_3200 = "3.20.0";
    private static final String V_FIRMVERSION_3201 = "3.20.1";
    private static final String V_LATEST_FIRMVERSION = "3.10.1";

    /**
     * Three-block thresholds checked against Z1 firmware. Z1 is held to three blocks in
     * isFirmUnder, just like V.
     */
    private static final String Z1_FIRMVERSION_1301 = "1.30.1";
    private static final String Z1_FIRMVERSION_1201 = "1.20.1";
    private static final String Z1_FIRMVERSION_1111 = "1.11.1";
    private static final String Z1_FIRMVERSION_1101 = "1.10.1";
    private static final String Z1_LATEST_FIRMVERSION = "1.20.1";

    /**
     * Fixed serial identifier. Changing it makes instances serialized under the current value fail
     * to deserialize.
     */
    private static final long serialVersionUID = -1983546750745158773L;
    /**
     * Compared with equals against exact, case-sensitive model strings. Any other value, including
     * a near match in spelling or case, falls through every branch and yields false.
     */
    private String modelName = null;
    /**
     * Dot-separated firmware string, parsed only when a firmware-dependent query runs. If it is
     * null, every boolean query returns false.
     */
    private String firmwareVersion = null;

    /**
     * Stores both values without checking them. A malformed version shows up only later, when a
     * query calls isFirmUnder, and most queries then answer false.
     */
    public CameraFirmVersion(String modelName, String firmwareVersion) {
        this.modelName = modelName;
        this.firmwareVersion = firmwareVersion;
    }

    // true if the camera firmware is older than the given version
    private boolean isFirmUnder(String version) throws Exception {
        // Throwing instead of returning a value lets each caller choose its own fallback. Nearly
        // all callers catch the exception and report the feature as unsupported.
        if (modelName == null || firmwareVersion == null) {
            throw new Exception("Version info is null");
        }
        // Trailing empty strings are dropped by split, so "1.10." gives two blocks and fails the
        // count check below for a V or Z1 camera.
        String[] arrayFirm = firmwareVersion.split(FIRMVERSION_SEPARATOR);
        String[] arrayVersion = version.split(FIRMVERSION_SEPARATOR);
        // The expected count comes from the model, not from the strings themselves. A two-block
        // threshold passed for a V or Z1 camera, or a three-block one for any other model,
        // therefore always throws.
        int blockCount = FIRMVERSION_BLOCK_COUNT;

        // Only these two names use three blocks. Every other name, SC2 and unknown names included,
        // is held to two blocks.
        if (modelName.equals("RICOH THETA V") ||
                modelName.equals("RICOH THETA Z1")) {
            blockCount = V_Z1_FIRMVERSION_BLOCK_COUNT;
        }

        // Both sides must have exactly blockCount blocks. For example, a V reporting "3.00"
        // against "3.00.1" throws here, and callers that catch it answer false.
        if ((blockCount != arrayFirm.length) || (blockCount != arrayVersion.length)) {
            throw new Exception("Version format is invalid");
        }

        // Blocks are compared from left to right, so the most significant block that differs
        // decides the order and later blocks are never read.
        for (int i = 0; i < blockCount; i++) {
            int verFirm, verVersion;
            try {
                // Parsing each block on its own makes "01" equal "1" and ranks "10" above "9",
                // which a plain string comparison would get wrong when block lengths differ.
                verFirm = Integer.parseInt(arrayFirm[i]);
                verVersion = Integer.parseInt(arrayVersion[i]);
            } catch (NumberFormatException e) {
                // A non-numeric block is rethrown as a checked Exception that keeps the parse
                // error as its cause. Callers therefore catch one exception type for every format
                // problem.
                throw new Exception(e.getMessage(), e);
            }

            // The first differing block decides the result. For firmware "3.00.1" against
            // threshold "3.10.1", the second block differs and 10 > 0, so the method returns true
            // and the camera counts as under the threshold.
            if (verFirm != verVersion) {
                return (verVersion > verFirm);
            }
        }

        // Reached only when every block is equal. An exact match does not count as under, and
        // since callers negate the result, the threshold version itself counts as supported.
        return false;
    }

    /**
     * Both fields must be non-null for a true result, even though only the model name decides the
     * answer.
     */
    public boolean isV() {
        if (modelName != null && firmwareVersion != null) {
            return "RICOH THETA V".equals(modelName);
        }
        return false;
    }

    /**
     * Follows the same rule as isV: a null firmware string gives false even when the model name is
     * the SC2 name.
     */
    public boolean isSc2() {
        if (modelName != null && firmwareVersion != null) {
            return "RICOH THETA SC2".equals(modelName);
        }
        return false;
    }

    /**
     * True only for Z1 at firmware 1.10.1 or later. There is no null guard here: a null model
     * fails the equals check, and a null firmware makes isFirmUnder throw, which the catch below
     * turns into false.
     */
    public boolean isIsoAutoLimitNonVolatile() {
        // ファームウェアパラメータ不揮発性機能が動くバージョン1.10.1以上
        if ("RICOH THETA Z1".equals(modelName)) {
            try {
                return !this.isFirmUnder(Z1_FIRMVERSION_1101);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * True only for S and SC. The V, Z1 and SC2 branches keep the false default, and unknown names
     * skip every branch. As a result, an unknown camera is neither OSC1 nor OSC2.
     */
    public boolean isOsc1() {
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S") ||
                    modelName.equals("RICOH THETA SC")) {
                result = true;
            } else if (modelName.equals("RICOH THETA V") ||
                    modelName.equals("RICOH THETA Z1")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Mirror of isOsc1 for the five known names: V, Z1 and SC2 give true, S and SC give false.
     * Unknown names give false here as well.
     */
    public boolean isOsc2() {
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S") ||
                    modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V") ||
                    modelName.equals("RICOH THETA Z1")) {
                result = true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = true;
            }
        }

        return result;
    }

    /**
     * S needs 01.82 or later, SC needs 01.20 and V needs 2.30.1, while Z1 is always false and SC2
     * always true. For example, SC firmware "01.10" differs in the second block with 10 < 20, so
     * it is under the threshold and the answer is false.
     */
    public boolean canDoMySetting() {
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            // Any exception from a comparison, such as a wrong block count or a non-numeric block,
            // lands in the catch below and leaves the answer false.
            try {
                if (modelName.equals("RICOH THETA S")) {
                    result = !isFirmUnder(S_FIRMVERSION_0182);
                } else if (modelName.equals("RICOH THETA SC")) {
                    result = !isFirmUnder(SC_FIRMVERSION_0120);
                } else if (modelName.equals("RICOH THETA V")) {
                    result = !isFirmUnder(V_FIRMVERSION_2301);
                } else if (modelName.equals("RICOH THETA Z1")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA SC2")) {
                    result = true;
                }
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Z1 is always true, and V is true from 3.00.1. V firmware "3.00.0" differs only in the last
     * block, 0 < 1, so it is under the threshold and gives false.
     */
    public boolean canDoFullMovieMySetting() {
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            try {
                if (modelName.equals("RICOH THETA S")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA SC")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA V")) {
                    result = !isFirmUnder(V_FIRMVERSION_3001);
                } else if (modelName.equals("RICOH THETA Z1")) {
                    result = true;
                } else if (modelName.equals("RICOH THETA SC2")) {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * V needs 2.00.2 or later and Z1 is always true; every other model gives false.
     */
    public boolean canCLMode() {
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            try {
                if (modelName.equals("RICOH THETA S")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA SC")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA V")) {
                    result = !isFirmUnder(V_FIRMVERSION_2002);
                } else if (modelName.equals("RICOH THETA Z1")) {
                    result = true;
                } else if (modelName.equals("RICOH THETA SC2")) {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Every known model except S answers true without a version check. S needs 01.41, so "01.40"
     * gives false because 40 < 41 in the second block.
     */
    public boolean canDoStillSelfTimer() {
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            try {
                if (modelName.equals("RICOH THETA S")) {
                    result = !isFirmUnder(S_FIRMVERSION_0141);
                } else if (modelName.equals("RICOH THETA SC")) {
                    result = true;
                } else if(modelName.equals("RICOH THETA V")) {
                    result = true;
                } else if(modelName.equals("RICOH THETA Z1")) {
                    result = true;
                } else if(modelName.equals("RICOH THETA SC2")) {
                    result = true;
                }
            } catch (Exception e) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Model-only answer with no firmware comparison: V and Z1 give true, while S, SC and SC2 give
     * false.
     */
    public boolean canDoOffDelay() {
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if(modelName.equals("RICOH THETA V")) {
                result = true;
            } else if(modelName.equals("RICOH THETA Z1")) {
                result = true;
            } else if(modelName.equals("RICOH THETA SC2")) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Model-only answer: S, SC and SC2 give true, V and Z1 give false. For the five known names
     * this is the exact inverse of canDoOffDelay, and unknown names give false in both.
     */
    public boolean canSetSleepAndOffDelayOnSynchronous() {
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = true;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = true;
            } else if(modelName.equals("RICOH THETA V")) {
                result = false;
            } else if(modelName.equals("RICOH THETA Z1")) {
                result = false;
            } else if(modelName.equals("RICOH THETA SC2")) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Model-only answer: V and Z1 give true, and all other names give false.
     */
    public boolean canUseBatteryPercent() {
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if(modelName.equals("RICOH THETA V")) {
                result = true;
            } else if(modelName.equals("RICOH THETA Z1")) {
                result = true;
            } else if(modelName.equals("RICOH THETA SC2")) {
                result = false;
            }
        }

        return result;
    }

    /**
     * S needs 01.82 and SC needs 01.20, the same thresholds as canDoMySetting. V, Z1 and SC2 are
     * true regardless of firmware.
     */
    public boolean canDoBracket() {
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            try {
                if (modelName.equals("RICOH THETA S")) {
                    result = !isFirmUnder(S_FIRMVERSION_0182);
                } else if (modelName.equals("RICOH THETA SC")) {
                    result = !isFirmUnder(SC_FIRMVERSION_0120);
                } else if (modelName.equals("RICOH THETA V")) {
                    result = true;
                } else if (modelName.equals("RICOH THETA Z1")) {
                    result = true;
                } else if (modelName.equals("RICOH THETA SC2")) {
                    result = true;
                }
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Only Z1 returns true. No branch compares firmware, so nothing can throw and no try block is
     * present.
     */
    public boolean canSetFullParamBracket() {
        boolean result = false;
        if (modelName == null || firmwareVersion == null) {
            return result;
        }

        if (modelName.equals("RICOH THETA S")) {
            result = false;
        } else if (modelName.equals("RICOH THETA SC")) {
            result = false;
        } else if (modelName.equals("RICOH THETA V")) {
            result = false;
        } else if (modelName.equals("RICOH THETA Z1")) {
            result = true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            result = false;
        }

        return result;
    }

    /**
     * True only for V at 3.00.0 or later. V firmware "2.50.1" differs in the first block with 2 <
     * 3, so it is under the threshold and gives false.
     */
    public boolean canSetV3ParamBracket() {
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            try {
                if (modelName.equals("RICOH THETA S")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA SC")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA V")) {
                    result = !isFirmUnder(V_FIRMVERSION_3000);
                } else if (modelName.equals("RICOH THETA Z1")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA SC2")) {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * S is true from 01.60, SC from 01.20, and Z1 always; V and SC2 give false.
     */
    public boolean canDoComposite() {
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            try {
                if (modelName.equals("RICOH THETA S")) {
                    result = !isFirmUnder(S_FIRMVERSION_0160);
                } else if (modelName.equals("RICOH THETA SC")) {
                    result = !isFirmUnder(SC_FIRMVERSION_0120);
                } else if (modelName.equals("RICOH THETA V")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA Z1")) {
                    result = true;
                } else if (modelName.equals("RICOH THETA SC2")) {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * V needs 3.20.1, so "3.10.1" gives false because 10 < 20 in the second block. SC2 is always
     * true, and the other models are false.
     */
    public boolean canDoWaterWhiteBalance() {
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                // The try wraps only the V comparison, since that is the one branch here that can
                // throw.
                try {
                    result = !isFirmUnder(V_FIRMVERSION_3201);
                } catch (Exception e) {
                    result = false;
                }
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True only for V at 3.00.0 or later, the same rule as canSetV3ParamBracket and
     * canChangeImageTopBottomCorrection's V branch.
     */
    public boolean needDealMySettingParameters() {
        boolean result = false;
        if (modelName == null || firmwareVersion == null) {
            return result;
        }
        try {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                result = !isFirmUnder(V_FIRMVERSION_3000);
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * V is true from 3.00.0 and Z1 always; S, SC and SC2 give false.
     */
    public boolean canChangeExposureProgramMovie() {
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            try {
                if (modelName.equals("RICOH THETA S")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA SC")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA V")) {
                    result = !isFirmUnder(V_FIRMVERSION_3000);
                } else if (modelName.equals("RICOH THETA Z1")) {
                    result = true;
                } else if (modelName.equals("RICOH THETA SC2")) {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Unlike the other queries, this one does not catch comparison failures. A V or Z1 with a
     * malformed or wrong-length version throws to the caller. The thresholds are 3.20.1 for V and
     * 1.30.1 for Z1. Other models and null fields return false without throwing.
     */
    public boolean canDoReleaseCounts() throws Exception {
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA V")) {
                result = !isFirmUnder(V_FIRMVERSION_3201);
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = !isFirmUnder(Z1_FIRMVERSION_1301);
            }
        }
        return result;
    }

    //set filter option hdr
    public boolean canSetFilterOptionHDR() {
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            try {
                if (modelName.equals("RICOH THETA S")) {
                    // Only S is gated on firmware, from 01.20. SC, V, Z1 and SC2 share the branch
                    // below, which always answers true, and unknown names stay false.
                    result = !isFirmUnder(S_FIRMVERSION_0120);
                } else if (
                        modelName.equals("RICOH THETA SC") ||
                                modelName.equals("RICOH THETA V") ||
                                modelName.equals("RICOH THETA Z1") ||
                                modelName.equals("RICOH THETA SC2")) {
                    result = true;
                }
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    //set filter option hhdr
    public boolean canSetFilterOptionHhHDR() {
        // No branch exists for SC2, so SC2 falls through with this false default, just like
        // unknown names.
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            try {
                if (modelName.equals("RICOH THETA S")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA SC")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA V")) {
                    result = !isFirmUnder(V_FIRMVERSION_3101);
                } else if (modelName.equals("RICOH THETA Z1")) {
                    // Z1 needs 1.20.1, so "1.11.1" gives false because 11 < 20 in the second
                    // block. V needs 3.10.1 on the line above.
                    result = !isFirmUnder(Z1_FIRMVERSION_1201);
                }
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    //set video video stitching
    public boolean canSetVideoStitching() {
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {
            try {
                if (modelName.equals("RICOH THETA S")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA SC")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA V")) {
                    // V needs 1.10.1 or later, Z1 is always true, and the other models give false.
                    result = !isFirmUnder(V_FIRMVERSION_1101);
                } else if (modelName.equals("RICOH THETA Z1")) {
                    result = true;
                } else if (modelName.equals("RICOH THETA SC2")) {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        }

        return result;
    }

    public boolean canSetColorTemperatureMovie() {
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {
            try {
                if (modelName.equals("RICOH THETA S")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA SC")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA V")) {
                    // Same V threshold as canSetVideoStitching, 1.10.1. Unlike that query, SC2
                    // also answers true here.
                    result = !isFirmUnder(V_FIRMVERSION_1101);
                } else if (modelName.equals("RICOH THETA Z1")) {
                    result = true;
                } else if (modelName.equals("RICOH THETA SC2")) {
                    result = true;
                }
            } catch (Exception e) {
                result = false;
            }
        }

        return result;
    }

    //使用BLE判断
    public boolean canUseBle() {
        // Model-only answer: V, Z1 and SC2 give true, and the older S and SC names give false.
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                result = true;
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = true;
            }
        }

        return result;
    }

    //使用visibility reduction判断
    public boolean canSetVisibilityReduction() {
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {

            if (modelName.equals("RICOH THETA Z1")) {
                // Starts at true for Z1 and drops to false if the firmware is under 1.10.1 or the
                // comparison throws. The net rule matches isIsoAutoLimitNonVolatile, but this
                // method checks both fields for null first.
                result = true;

                try {
                    if (isFirmUnder(Z1_FIRMVERSION_1101)) {
                        result = false;
                    }
                } catch (Exception e) {
                    result = false;
                }
            }
        }
        return result;
    }

    // プレビューがサポートされているかどうか
    public boolean canUsePreview() {
        // Model-only answer: V, Z1 and SC2 give true, with no firmware comparison.
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                result = true;
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = true;
            }
        }
        return result;
    }

    // isoAutoLimitがサポートされているかどうか
    public boolean canUseIsoAutoLimit() {
        // Model-only answer: Z1 and SC2 give true. Unlike isIsoAutoLimitNonVolatile, Z1 is not
        // gated on 1.10.1 here.
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                result = false;
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = true;
            }
        }

        return result;
    }

    // MaxRecordableTimeがサポートされているかどうか
    public boolean canShowMaxRecordableTime() {
        // Model-only answer: V and Z1 give true, and SC2 gives false.
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                result = true;
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Model-only answer over the same set as canShowMaxRecordableTime and canSupportWlanFrequency:
     * V and Z1 only.
     */
    public boolean canShowCodec() {
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                result = true;
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Model-only answer: V, Z1 and SC2 give true, and S and SC give false.
     */
    public boolean canShowLicense() {
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                result = true;
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = true;
            }
        }

        return result;
    }

    // 対応しているWLANの周波数帯が取得できるかどうか
    public boolean canSupportWlanFrequency() {
        // Model-only answer: V and Z1 give true, and every other name gives false.
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                result = true;
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = false;
            }
        }

        return result;
    }

    // presetModeがサポートされているかどうか / 現状はSC2のみ
    public boolean canUsePresetMode() {
        // A single name check, so every name other than SC2 returns the false default.
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA SC2")) {
                result = true;
            }
        }

        return result;
    }

    // 音声入力gainおよびmuteがサポートされているかどうか
    public boolean canUseMicGainMute() {
        // SC2 answers true without a version check and Z1 answers false. Only the V branch
        // compares firmware, and it catches its own failures as false.
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                // 有効範囲が2.50.1からなのでそれ以降にはtrueを返す
                try {
                    result = !isFirmUnder(V_FIRMVERSION_2501);
                } catch (Exception e) {
                    result = false;
                }
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = true;
            }
        }

        return result;
    }

    /** 是否当前型号所属系列是否支持 多插件*/
    public boolean canUseMultiPlugins() {
        // Returns early when either field is null. Otherwise only Z1 gives true.
        boolean result = false;

        if (modelName == null || firmwareVersion == null) {
            return result;
        }
        if (modelName.equals("RICOH THETA S")) {
            result = false;
        } else if (modelName.equals("RICOH THETA SC")) {
            result = false;
        } else if (modelName.equals("RICOH THETA V")) {
            result = false;
        } else if (modelName.equals("RICOH THETA Z1")) {
            result = true;
        } else if (modelName.equals("RICOH THETA SC2")) {
            result = false;
        }
        return result;
    }

    /**
     * Returns the string exactly as stored, which may be null or in a format that the version
     * checks reject.
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * May be null. Callers comparing it should use the same exact spelling that the queries here
     * pass to equals.
     */
    public String getModelName() {
        return modelName;
    }

    // 是否能修改ExposureMySetting
    public boolean canChangeExposureMySetting() {
        // Model-only answer: Z1 is the sole model that returns true.
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                result = false;
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = false;
            }
        }

        return result;
    }

    public boolean canDoBluetoothRole() {
        // Model-only answer: SC2 is the sole model that returns true.
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                result = false;
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = true;
            }
        }
        return result;
    }

    public boolean canOnlyGetFullFirm() {
        // Model-only answer: SC2 is the sole model that returns true, and every other name gives
        // false.
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                result = false;
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = true;
            }
        }
        return result;
    }

    public boolean canUseFunction(){
        // Model-only answer: Z1 is the sole model that returns true.
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                result = false;
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = false;
            }
        }

        return result;
    }

    public boolean canUseBitrate(){
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                // V needs 2.50.1, the same threshold as canUseMicGainMute, while Z1 and SC2 are
                // true without a check. For example, "2.30.1" gives false because 30 < 50 in the
                // second block.
                try {
                    result = !isFirmUnder(V_FIRMVERSION_2501);
                } catch (Exception e) {
                    result = false;
                }
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = true;
            }
        }

        return result;
    }

    // 能否调用支持user plugin
    public boolean canUsePlugin(){
        // Model-only answer: V and Z1 give true. canChangePlugin, by contrast, gates V on firmware
        // 2.10.1.
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                result = true;
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = false;
            }
        }

        return result;
    }

    // 能否调用支持撮影图像文件写入时加入contentLength功能
    public boolean canWriteFileWithContentLength(){
        // Model-only answer: SC2 is the sole model that returns true.
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                result = false;
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = true;
            }
        }

        return result;
    }

    // 是否能修改StillImageSize
    public boolean canChangeStillImageSize() {
        // True only for S and SC, the two models compared with two-block versions. V, Z1 and SC2
        // give false.
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = true;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = true;
            } else if (modelName.equals("RICOH THETA V")) {
                result = false;
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = false;
            }
        }

        return result;
    }

    //fileFormat
// 是否能修改照片文件格式
    public boolean canChangeFileFormat() {
        // Model-only answer: Z1 is the sole model that returns true.
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                result = false;
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = false;
            }
        }

        return result;
    }

    public boolean canUseAperture(){
        // Model-only answer: Z1 is the sole model that returns true, and every other name gives
        // false.
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                result = false;
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = false;
            }
        }

        return result;
    }

//    照片修正の変更をサポートしているModel
    public boolean canChangeImageTopBottomCorrection() {
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            try {
                if (modelName.equals("RICOH THETA S")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA SC")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA V")) {
                    // V needs 3.00.0 or later, so "2.50.1" gives false because 2 < 3 in the first
                    // block. Z1 is always true.
                    result = !isFirmUnder(V_FIRMVERSION_3000);
                } else if (modelName.equals("RICOH THETA Z1")) {
                    result = true;
                } else if (modelName.equals("RICOH THETA SC2")) {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

//    Firm更新のサポート判定
    public boolean canDoFirmwareUpdate() {
        // Model-only answer: V, Z1 and SC2 give true, while S, SC and unknown names give false.
        boolean result = false;

        if (modelName != null && firmwareVersion != null) {
            if (modelName.equals("RICOH THETA S")) {
                result = false;
            } else if (modelName.equals("RICOH THETA SC")) {
                result = false;
            } else if (modelName.equals("RICOH THETA V")) {
                result = true;
            } else if (modelName.equals("RICOH THETA Z1")) {
                result = true;
            } else if (modelName.equals("RICOH THETA SC2")) {
                result = true;
            }
        }

        return result;
    }

    public boolean canChangePlugin() {
        boolean result = false;
        if (modelName != null && firmwareVersion != null) {
            try {
                if (modelName.equals("RICOH THETA S")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA SC")) {
                    result = false;
                } else if (modelName.equals("RICOH THETA V")) {
                    // V needs 2.10.1, so "2.00.2" gives false because 0 < 10 in the second block.
                    // A malformed V version is caught below and also gives false.
                    result = !isFirmUnder(V_FIRMVERSION_2101);
                } else if (modelName.equals("RICOH THETA Z1")) {
                    result = true;
                } else if (modelName.equals("RICOH THETA SC2")) {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }
}
