// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.Block: a block kind with its state properties and default state.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block implements ItemLike {
    private final Properties properties;
    private final List<Property<?>> stateProperties;
    private BlockState defaultState;
    @Nullable
    private String descriptionId;

    /** A block whose default state takes the first value of each property. */
    public Block(Properties properties, Property<?>... stateProperties) {
        // Unlike the game, properties come as arguments rather than from
        // createBlockStateDefinition, and no state definition holding every combination is built;
        // only the default state exists.
        this.properties = properties;
        this.stateProperties = List.of(stateProperties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : stateProperties) {
            values.put(property, property.getPossibleValues().iterator().next());
        }
        this.defaultState = new BlockState(this, values);
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    /** defaultBlockState */
    public final BlockState m_49966_() {
        return defaultState;
    }

    public boolean isAir() {
        return properties.air;
    }

    public boolean isReplaceable() {
        return properties.replaceable;
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.f_256975_.getKey(this);
            descriptionId = "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    /** getName */
    public MutableComponent m_49954_() {
        return Component.m_237115_(getDescriptionId());
    }

    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.f_256975_.getKey(this) + "}";
    }

    /** Block behaviour flags (vanilla BlockBehaviour.Properties, reduced to what states answer). */
    public static final class Properties {
        private boolean air;
        private boolean replaceable;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        public Properties air() {
            this.air = true;
            this.replaceable = true;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }
    }
}
