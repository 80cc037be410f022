/*
 * Assigns an integer code to each device model name and tests whether a code belongs to a known
 * model. The 48 codes are distinct, but they are neither contiguous nor declared in numeric order.
 * isDeviceModel is the only membership test, so a new model needs both a constant and an entry in
 * that check.
 */
package com.brinovia.spp.utils

/**
 * Held as an object so callers can read codes and call isDeviceModel without an instance; const
 * values are inlined where they are used, so changing one means recompiling its callers.
 */
object ConstantUtil {
    const val BT401: Int = 1

    const val BT405: Int = 2

    const val BT426N: Int = 3

    const val BT501: Int = 4

    const val BT502: Int = 5

    const val BT522: Int = 6

    const val BT616: Int = 7

    const val BT625: Int = 8

    const val BT626: Int = 9

    const val BT803: Int = 10

    const val BT813D: Int = 11

    const val BT816S: Int = 12

    const val BT821: Int = 13

    const val BT822: Int = 14

    const val BT826: Int = 15

    const val BT826N: Int = 16

    const val BT836: Int = 17

    const val BT836N: Int = 18

    const val BT906: Int = 19

    const val BT909: Int = 20

    /**
     * No model here uses code 21, and 22 belongs to BT816S3 further down, so the codes in this
     * block jump from 20 to 23.
     */
    const val BT926: Int = 23

    const val BT901: Int = 24

    const val BT618: Int = 53

    const val BT671B: Int = 55

    /**
     * From here on, codes do not follow declaration order, and gaps such as 25 to 31 or 43 to 46
     * belong to no model.
     */
    const val BT721B: Int = 41

    const val BT736: Int = 38

    const val BT886: Int = 42

    const val BT986: Int = 49

    const val BT986_1: Int = 57

    /**
     * BT826F_1
     */
    const val BT826F_1: Int = 58

    const val BT946: Int = 51

    const val BT946_1: Int = 60

    /**
     * Compares the code with each constant in this object and returns true only on a match. For
     * example, 22 (BT816S3) gives true, while 21, 0 or any negative value gives false. The
     * constants declared below this function can be used here because members of an object do not
     * depend on textual order.
     */
    fun isDeviceModel(model: Int): Boolean {
        return (model == BT401
                || model == BT405
                || model == BT426N
                || model == BT501
                || model == BT502
                || model == BT522
                || model == BT616
                || model == BT625
                || model == BT626
                || model == BT803
                || model == BT813D
                || model == BT816S
                || model == BT821
                || model == BT822
                || model == BT826
                || model == BT826N
                || model == BT836
                || model == BT836N
                || model == BT906
                || model == BT909
                || model == BT926
                || model == BT901
                || model == BT826NH
                || model == BT826EH
                || model == BT826E
                || model == BT826H
                || model == BT836B
                || model == BT826B
                || model == BT736
                || model == BT926B
                || model == BT966
                || model == BT721B
                || model == BT886
                || model == BT826A
                || model == BT826BA
                || model == BT986
                || model == BT986_1
                || model == BT826F
                || model == BT946
                || model == BT618
                || model == BT671B
                || model == BT826F_1
                || model == BT946_1
                || model == BT1036
                || model == BT816S3
                || model == BT826G
                || model == BT936
                || model == BT955)
    }

    /**
     * BT826F
     */
    const val BT826F: Int = 50

    /**
     * BT836B
     */
    const val BT836B: Int = 36

    /**
     * BT926B
     */
    const val BT926B: Int = 39

    /**
     * BT966
     */
    const val BT966: Int = 40

    /**
     * BT826NH
     */
    const val BT826NH: Int = 33

    /**
     * BT826EH
     */
    const val BT826EH: Int = 35

    /**
     * BT826E
     */
    const val BT826E: Int = 34

    /**
     * BT826H
     */
    const val BT826H: Int = 32

    /**
     * BT936
     */
    const val BT936: Int = 63

    /**
     * BT955
     */
    const val BT955: Int = 64

    /**
     * BT826B
     */
    const val BT826B: Int = 37

    /**
     * BT826A
     */
    const val BT826A: Int = 47

    /**
     * BT826BA
     */
    const val BT826BA: Int = 48

    /**
     * BT826G
     */
    const val BT826G: Int = 62

    /**
     * BT1036
     */
    const val BT1036: Int = 61

    /**
     * BT816S3
     */
    const val BT816S3: Int = 22

}
