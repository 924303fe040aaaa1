// Stand-in for Forge 1.20.1 net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent: client setup, posted on each MOD bus on the client.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {
    }
}
