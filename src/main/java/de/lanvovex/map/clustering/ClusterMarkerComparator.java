/*
 * Orders cluster markers by their day.month.year timestamp, newest first, by comparing year, then
 * month, then day as integers.
 */
package de.lanvovex.map.clustering;

import java.util.Comparator;

public class ClusterMarkerComparator implements Comparator<ClusterMarker> {
        // Timestamps are day.month.year; newer dates sort first
        @Override
        public int compare(ClusterMarker left, ClusterMarker right) {

            // Splits on a literal dot. A timestamp with fewer than three parts throws
            // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
            String[] leftArray = left.getTimestamp().split("\\.");
            String[] rightArray = right.getTimestamp().split("\\.");


            //year
            if(Integer.valueOf(leftArray[2]) < Integer.valueOf(rightArray[2])) {
                // An older left date returns 1 and sorts after right: 01.02.2020 against
                // 01.02.2021 gives 1.
                return 1;
            }
            else if(Integer.valueOf(leftArray[2]) > Integer.valueOf(rightArray[2])) {
                return -1;
            }
        //month
            else if(Integer.valueOf(leftArray[1]) < Integer.valueOf(rightArray[1])) {
                return 1;

            }
            else if(Integer.valueOf(leftArray[1]) > Integer.valueOf(rightArray[1])) {
                return -1;
            }
        //day
            else if(Integer.valueOf(leftArray[0]) < Integer.valueOf(rightArray[0])) {
                return 1;
            }

            else if(Integer.valueOf(leftArray[0]) > Integer.valueOf(rightArray[0])) {
                return -1;
            }

            // Equal dates give 0.
            return 0;

        }
    }
