// Stand-in for the Paper API (not the real Paper).
package org.bukkit.persistence;

/**
 * Unlike Paper, declares no toPrimitive or fromPrimitive conversions and only four constants.
 */
public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = primitive(Byte.class);
    PersistentDataType<Integer, Integer> INTEGER = primitive(Integer.class);
    PersistentDataType<Double, Double> DOUBLE = primitive(Double.class);
    PersistentDataType<String, String> STRING = primitive(String.class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    private static <T> PersistentDataType<T, T> primitive(Class<T> type) {
        return new PersistentDataType<>() {
            @Override
            public Class<T> getPrimitiveType() {
                return type;
            }

            @Override
            public Class<T> getComplexType() {
                return type;
            }
        };
    }
}
