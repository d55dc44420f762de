/*
 * Stand-in (not the product's code): the smart-home kernel of the home gateway on the near route.
 * The app sends its deviceManager.* commands (plug-in com.huawei.smarthome.kernel.driver) straight to
 * the gateway when it is on the gateway's Wi-Fi; they are answered by the same kernel as the cloud's
 * device channel (SmartHomeMethods), from the devices, rooms and scenes of the family that
 * {@link #serve} names, so both routes see one state.
 */
package standin;

import java.util.Map;
import java.util.WeakHashMap;

public final class SmartHomeCommands {
    private static final Map<HomeGateway, CloudState.Family> KERNELS = new WeakHashMap<HomeGateway, CloudState.Family>();

    private SmartHomeCommands() {
    }

    public static void register(HomeGateway gateway) {
        for (String cmdType : SmartHomeMethods.kernelCommands()) {
            gateway.add(cmdType, (g, p) -> SmartHomeMethods.kernel(family(g), p));
        }
    }

    /** Lets the gateway's kernel hold the family's smart-home state (a gateway starts with none). */
    public static synchronized void serve(HomeGateway gateway, CloudState.Family family) {
        KERNELS.put(gateway, family);
    }

    private static synchronized CloudState.Family family(HomeGateway gateway) {
        CloudState.Family f = KERNELS.get(gateway);
        if (f == null) {
            f = new CloudState.Family();
            KERNELS.put(gateway, f);
        }
        return f;
    }
}
