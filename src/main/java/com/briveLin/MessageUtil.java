/*
 * Substitutes %key% placeholders into a raw message and converts the result into an Adventure
 * Component, reading & formatting codes with the legacy ampersand serializer.
 */
package com.briveLin;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public final class MessageUtil {

    private static final LegacyComponentSerializer LEGACY_SERIALIZER = LegacyComponentSerializer.legacyAmpersand();

    private MessageUtil() {
    }

    public static String format(String raw, Map<String, String> placeholders) {
        String message = raw == null ? "" : raw;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Replacement is literal, not regex, and follows map order, so a value that contains
            // another %key% may be replaced again by a later entry.
            message = message.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        return message;
    }

    public static Component component(String raw, Map<String, String> placeholders) {
        return LEGACY_SERIALIZER.deserialize(format(raw, placeholders));
    }
}
