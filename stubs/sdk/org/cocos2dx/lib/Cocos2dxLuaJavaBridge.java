// Stand-in for the cocos2d-x Lua bridge: the game's Lua is not here, so each call to a Lua global
// function is printed as "lua NAME(VALUE)" and kept, in order, for the device console and tests.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    /** Every call so far, as "NAME(VALUE)". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        String call = luaFunctionName + "(" + value + ")";
        calls.add(call);
        System.out.println("lua " + call);
        return 0;
    }
}
