/*
 * Marker interface that adds no members to BaseConfig.
 */
package unnamed;

public interface ExtendedConfig extends BaseConfig {}
