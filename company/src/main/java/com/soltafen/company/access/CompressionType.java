/*
 * Maps the configured compression choice onto the DataStax driver's ProtocolOptions.Compression
 * value.
 */
package com.soltafen.company.access;

import com.datastax.driver.core.ProtocolOptions;

public enum CompressionType {
  LZ4,
  SNAPPY,
  NONE;

  public ProtocolOptions.Compression getCompressionType() {
    switch (this) {
    case NONE:
      return ProtocolOptions.Compression.NONE;
    case SNAPPY:
      return ProtocolOptions.Compression.SNAPPY;
    case LZ4:
    // Any constant without its own case also lands here and maps to LZ4.
    default:
      return ProtocolOptions.Compression.LZ4;
    }
  }
}
