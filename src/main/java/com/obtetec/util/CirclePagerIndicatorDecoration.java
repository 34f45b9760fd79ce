/*
 * The page dots drawn under an ad or notice carousel (a ViewPager2): the app's circle indicator
 * with its default look.
 */
package com.obtetec.util;

public class CirclePagerIndicatorDecoration extends RecyclerViewCircleIndicatorDecoration {
}
