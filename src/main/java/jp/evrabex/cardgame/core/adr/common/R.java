package jp.evrabex.cardgame.core.adr.common;

public final class R {
    private R() {}
}
