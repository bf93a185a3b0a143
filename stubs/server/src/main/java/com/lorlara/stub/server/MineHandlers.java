// Replacement backend for the app (the real server can't be had): mine tab: codes, fans, levels, family, earnings, withdraw, recharge
package com.lorlara.stub.server;

final class MineHandlers {
    private MineHandlers() {
    }

    static void register(StubServer sv) {
    }
}
