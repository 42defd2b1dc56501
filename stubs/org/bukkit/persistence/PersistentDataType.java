// Stand-in for the Paper server API (not served here): the type of a stored value.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {

    PersistentDataType<Byte, Byte> BYTE = () -> Byte.class;

    Class<C> getComplexType();
}
