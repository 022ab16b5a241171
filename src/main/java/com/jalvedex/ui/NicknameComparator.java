/*
 * Orders friends by nickname using String.compareTo, so the order is case-sensitive and uppercase
 * letters sort before lowercase. The same reference compares equal, and a null left element sorts
 * first.
 */
package com.jalvedex.ui;

import com.jalvedex.social.PPYUser;

import java.util.Comparator;

final class NicknameComparator implements Comparator
{
    NicknameComparator(FriendListCallable friendlistcallable) {
    }

    @Override
    public final int compare(Object o1, Object o2) {
        PPYUser left = (PPYUser)o1;
        PPYUser right = (PPYUser)o2;
        if(left == right) {
            return 0;
        }
        if(left == null) {
            return -1;
        } else {
            return left.getNickname().compareTo(right.getNickname());
        }
    }
}
