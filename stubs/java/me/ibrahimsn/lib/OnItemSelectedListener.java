// Stand-in for me.ibrahimsn.lib.OnItemSelectedListener of the SmoothBottomBar library (JitPack only, not served here).
package me.ibrahimsn.lib;

public interface OnItemSelectedListener {
    boolean onItemSelect(int pos);
}
