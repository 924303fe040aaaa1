// Stand-in for Forge 1.20.1 net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent: the last lifecycle event, posted on each MOD bus.
package net.minecraftforge.fml.event.lifecycle;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
    public FMLLoadCompleteEvent() {
    }
}
