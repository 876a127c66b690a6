package org.pelrelia.BattleChess.baidu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
