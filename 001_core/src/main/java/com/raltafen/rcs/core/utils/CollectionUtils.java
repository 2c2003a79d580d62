/*
 * Looks up list2's first element in list1 and, when list2 is long enough measured from that index,
 * walks both lists element by element to produce a boolean result.
 */
package com.raltafen.rcs.core.utils;

import java.util.List;

public class CollectionUtils {

    public static <T> boolean containAll(List<T> list1, List<T> list2){
        T i = list2.get(0);
        int start = list1.indexOf(i);
        if(start!=-1){
            if(list2.size()-start>=list1.size()) {
                for (int k = start, j = 0; j < list1.size(); k++, j++) {
                    if (list1.get(k).equals(list2.get(j))) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

}
