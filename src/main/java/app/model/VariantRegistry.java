/*
 * Loads per-variant settings from configuration: the constructor walks each child of the
 * variant.base object, resolves its name to a VariantKey and stores a VariantConfig built from it
 * in configs. defaultConfig holds fixed settings built without a config. Construction throws if a
 * name matches no key or a required setting is missing.
 */
package app.model;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigObject;

import java.util.HashMap;
import java.util.Map;

import app.log.format.LogMessages;

public class VariantRegistry
{
    /**
     * Each index equals the constant's declaration position, 0 through 38, so it matches
     * ordinal().
     */
    public enum VariantKey
    {
        Veldenia(0),
        Nimbus(1),
        Gewiss(2),
        Elt(3),
        Regent(4),
        Occhio(5),
        Sattler(6),
        Reggiani(7),
        Viapaq(8),
        Maintronic(9),
        BagElectronics(10),
        Efore(11),
        Hafele(12),
        Lightnet(13),
        Easilite(14),
        FormaLighting(15),
        ESSystem(16),
        Osram(17),
        Scemtec(18),
        ERCO(19),
        Tridonic(20),
        RZB(21),
        Ligman(22),
        Zumtobel(23),
        LEDsGo(24),
        Artled(25),
        Ansell(26),
        RIDI(27),
        Sylvania(28),
        SylvaniaDark(29),
        PRACHT(30),
        SkyLux(31),
        OktaLite(32),
        Flos(33),
        Siteco(34),
        Duravit(35),
        Centrsvet(36),
        Schreder(37),
        DesignOffices(38);

        public final int index;

        VariantKey(int number)
        {
            index = number;
        }
    }

    public static class VariantEntry
    {
        public final VariantKey key;
        public final VariantConfig config;

        public VariantEntry(VariantKey key, VariantConfig config)
        {
            this.key = key;
            this.config = config;
        }
    }

    public static class VariantConfig
    {
        public final String displayName;
        /**
         * The only non-final setting, so visibility can change after loading.
         */
        public boolean visible;
        public final String updateChannel;
        public final boolean allowThemes;
        public final boolean allowAutoThemes;
        public final boolean helpLink;
        public final boolean welcome;
        /**
         * Where Hue bridges are discovered; null without a "hueDiscovery" setting.
         */
        public final String hueDiscovery;

        /**
         * visible, displayName, allowThemes, allowAutoThemes, helpLink and welcome are required,
         * and the config library throws when one is missing or of the wrong type; updateChannel
         * and hueDiscovery are optional.
         */
        public VariantConfig(Config config)
        {
            boolean visibleValue = config.getBoolean("visible");
            String displayNameValue = config.getString("displayName");
            // updateChannel stays null unless config.hasPath("updateChannel") returns true.
            String updateChannelValue = null;
            if (config.hasPath("updateChannel")) {
                updateChannelValue = config.getString("updateChannel");
            }

            boolean allowThemesValue = config.getBoolean("allowThemes");
            boolean allowAutoThemesValue = config.getBoolean("allowAutoThemes");
            boolean helpLinkValue = config.getBoolean("helpLink");
            boolean welcomeValue = config.getBoolean("welcome");
            String hueDiscoveryValue = config.hasPath("hueDiscovery") ? config.getString("hueDiscovery") : null;

            this.visible = visibleValue;
            this.displayName = displayNameValue;
            this.updateChannel = updateChannelValue;
            this.allowThemes = allowThemesValue;
            this.allowAutoThemes = allowAutoThemesValue;
            this.helpLink = helpLinkValue;
            this.welcome = welcomeValue;
            this.hueDiscovery = hueDiscoveryValue;
        }

        /**
         * Builds settings directly from values, leaving hueDiscovery null.
         */
        public VariantConfig(boolean visibleValue, String displayNameValue, String updateChannelValue,
                             boolean allowThemesValue, boolean allowAutoThemesValue,
                             boolean helpLinkValue, boolean welcomeValue)
        {
            this.visible = visibleValue;
            this.displayName = displayNameValue;
            this.updateChannel = updateChannelValue;
            this.allowThemes = allowThemesValue;
            this.allowAutoThemes = allowAutoThemesValue;
            this.helpLink = helpLinkValue;
            this.welcome = welcomeValue;
            this.hueDiscovery = null;
        }
    }

    /**
     * Visible, with themes and auto themes allowed, welcome shown, no help link, no update channel
     * and no hueDiscovery.
     */
    public final VariantConfig defaultConfig = new VariantConfig(true,"Veldenia", null,true, true, false, true);
    public final Map<VariantKey, VariantConfig> configs = new HashMap<>();

    /**
     * Matches the name case-insensitively against every constant; a null or unknown name throws
     * IllegalArgumentException, since equalsIgnoreCase(null) is false.
     */
    public static VariantKey fromKey(String key)
    {
        for (VariantKey variantKey : VariantKey.values())
        {
            if (variantKey.name().equalsIgnoreCase(key))
            {
                return variantKey;
            }
        }

        throw new IllegalArgumentException(LogMessages.concat3("No variant key with key ", key, " found"));
    }

    public VariantRegistry(Config config)
    {
        ConfigObject variants = config.getObject("variant.base");

        // Two names differing only in case resolve to the same key and the later put wins; keySet
        // order is unspecified, so which one wins is not fixed.
        for (String key : variants.keySet())
        {
            final Config conf = variants.toConfig().getConfig(key);

            configs.put(fromKey(key), new VariantConfig(conf));
        }
    }
}
