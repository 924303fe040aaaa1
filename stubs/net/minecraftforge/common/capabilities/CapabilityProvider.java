// Stand-in for Forge 1.20.1 net.minecraftforge.common.capabilities.CapabilityProvider: base of objects (Entity) that carry attached capabilities.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private final Map<ResourceLocation, ICapabilityProvider> providers = new LinkedHashMap<>();
    private boolean valid = true;

    protected CapabilityProvider() {
    }

    /**
     * Posts AttachCapabilitiesEvent&lt;B&gt; on the FORGE bus and keeps what the handlers attach. The owner calls it
     * once, at the end of its constructor.
     */
    @SuppressWarnings("unchecked")
    protected final void gatherCapabilities() {
        AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>(baseClass(), (B) this);
        MinecraftForge.EVENT_BUS.post(event);
        providers.putAll(event.getCapabilities());
    }

    /** B, read from the class that extends CapabilityProvider&lt;B&gt; directly (Entity for every entity). */
    @SuppressWarnings("unchecked")
    private Class<B> baseClass() {
        Class<?> type = getClass();
        while (type.getSuperclass() != CapabilityProvider.class) {
            type = type.getSuperclass();
        }
        Type argument = ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
        if (argument instanceof ParameterizedType parameterized) {
            argument = parameterized.getRawType();
        }
        return (Class<B>) argument;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (!valid) {
            return LazyOptional.empty();
        }
        for (ICapabilityProvider provider : providers.values()) {
            LazyOptional<T> found = provider.getCapability(cap, side);
            if (found.isPresent()) {
                return found;
            }
        }
        return LazyOptional.empty();
    }

    /** Called when the owner is removed (a dead player's old entity): look-ups answer empty until revived. */
    public void invalidateCaps() {
        valid = false;
    }

    /** Makes a removed owner's capabilities readable again, e.g. to copy them in PlayerEvent.Clone. */
    public void reviveCaps() {
        valid = true;
    }

    /** The serializable attached capabilities, keyed by their id (Forge saves this under "ForgeCaps"). */
    protected final CompoundTag serializeCaps() {
        CompoundTag tag = new CompoundTag();
        providers.forEach((id, provider) -> {
            if (provider instanceof INBTSerializable<?> serializable) {
                tag.m_128365_(id.toString(), serializable.serializeNBT());
            }
        });
        return tag;
    }

    /** Loads what serializeCaps saved; each provider is expected to save a CompoundTag. */
    @SuppressWarnings("unchecked")
    protected final void deserializeCaps(CompoundTag tag) {
        providers.forEach((id, provider) -> {
            if (provider instanceof INBTSerializable<?> serializable && tag.m_128441_(id.toString())) {
                ((INBTSerializable<CompoundTag>) serializable).deserializeNBT(tag.m_128469_(id.toString()));
            }
        });
    }
}
