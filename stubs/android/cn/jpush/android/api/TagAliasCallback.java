/*
 * Stand-in for the JPush push client (cn.jpush.android.api), which no registry here serves: a plain
 * stand-in with only the members this app calls. No push service is reached.
 */
package cn.jpush.android.api;

import java.util.Set;

/** Told how setting an alias went: responseCode 0 means it was set. */
public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
