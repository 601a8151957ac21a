package im.zego.zpns.enums;

public class ZPNsConstants {

    /**
     * Where a register result or a message comes from. ZEGO stands for ZPNs itself.
     */
    public enum PushSource {
        ZEGO,
        FCM,
        HUAWEI,
        XIAOMI,
        OPPO,
        VIVO
    }

    public enum PushCmdType {
        REGISTER,
        UNREGISTER
    }
}
