package com.soltafen.company.dto;

import com.soltafen.company.dto.annotation.Entity;
import com.soltafen.company.dto.annotation.Key;

import java.nio.ByteBuffer;

/**
 * A row of an {@code @Entity(bundled = true)} DTO, serialized, in the table that all bundled DTOs share.
 */
@Entity
public class BundleDto {

    /** The table name of the bundled DTO. */
    @Key(order = 0, isPartitionKey = true)
    private String tableName;

    /** The key values of the bundled row, joined. */
    @Key(order = 1)
    private String joinedPK;

    /** The bundled row. */
    private ByteBuffer value;

    /**
     * Private, so callers build instances only with all three values.
     */
    private BundleDto() {
    }

    /**
     * Each bundled DTO type keeps all its rows in one partition, keyed by tableName. Within it,
     * rows sort by joinedPK as text.
     */
    public BundleDto(String tableName, String joinedPK, ByteBuffer value) {
        this.tableName = tableName;
        this.joinedPK = joinedPK;
        this.value = value;
    }

    public String getTableName() {
        return tableName;
    }

    public String getJoinedPK() {
        return joinedPK;
    }

    public ByteBuffer getValue() {
        return value;
    }
}
