// Stand-in for the host program's plugin API (not the host's code): a text key; the stand-in shows the key itself.
package com.treestar.lib.i18n;

public class DictKey {
    private final String key;

    public DictKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
