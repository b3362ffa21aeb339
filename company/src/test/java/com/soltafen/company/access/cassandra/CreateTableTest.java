/*
 * Creates tables for eight DTO kinds and checks their metadata. The checks cover partition and
 * clustering columns with their order, the default time-to-live, collection and counter column
 * types, and the bundle table. Field names become snake_case column names, as groupName becomes
 * group_name.
 */
package com.soltafen.company.access.cassandra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.TableMetadata;
import com.soltafen.company.access.KvaTestBase;
import com.soltafen.company.access.TestDtos.HitCounterDto;
import com.soltafen.company.access.TestDtos.NoteDto;
import com.soltafen.company.access.TestDtos.PageCounterDto;
import com.soltafen.company.access.TestDtos.ProfileDto;
import com.soltafen.company.access.TestDtos.PurchaseDto;
import com.soltafen.company.access.TestDtos.RankingDto;
import com.soltafen.company.access.TestDtos.SessionDto;
import com.soltafen.company.access.TestDtos.SimpleDto;
import com.soltafen.company.dto.BundleDto;

import java.util.Arrays;

import org.junit.Test;

public class CreateTableTest extends KvaTestBase {

    /**
     * Name of the first partition key column, which is enough for the single-column partition keys
     * checked here.
     */
    private static String partitionKey(TableMetadata table) {
        return table.getPartitionKey().get(0).getName();
    }

    @Test
    public void tablesOfEveryDtoKind() {
        // Every table is created first, so the metadata reads below find them all.
        for (Class<?> dto : Arrays.asList(SimpleDto.class, RankingDto.class, PurchaseDto.class, SessionDto.class,
                ProfileDto.class, PageCounterDto.class, HitCounterDto.class, NoteDto.class)) {
            kva.createTable(dto);
        }

        assertEquals("id", partitionKey(kva.getTableMetadata(SimpleDto.class)));
        TableMetadata ranking = kva.getTableMetadata(RankingDto.class);
        assertEquals("group_name", partitionKey(ranking));
        assertEquals("item_rank", ranking.getClusteringColumns().get(0).getName());
        // item_rank is DESC because of isAsc = false, and item_name is ASC.
        assertEquals(Arrays.asList(TableMetadata.Order.DESC, TableMetadata.Order.ASC), ranking.getClusteringOrder());
        TableMetadata purchase = kva.getTableMetadata(PurchaseDto.class);
        assertEquals("shop", partitionKey(purchase));
        assertEquals("order_no", purchase.getClusteringColumns().get(0).getName());
        assertEquals(100, kva.getTableMetadata(SessionDto.class).getOptions().getDefaultTimeToLive());

        TableMetadata profile = kva.getTableMetadata(ProfileDto.class);
        assertEquals(DataType.list(DataType.text()), profile.getColumn("tags").getType());
        assertEquals(DataType.set(DataType.cint()), profile.getColumn("numbers").getType());
        assertEquals(DataType.map(DataType.text(), DataType.bigint()), profile.getColumn("scores").getType());
        // A list of Address objects is stored as a list of blobs.
        assertEquals(DataType.list(DataType.blob()), profile.getColumn("addresses").getType());

        assertEquals(DataType.counter(), kva.getTableMetadata(PageCounterDto.class).getColumn("views").getType());
        // A single-counter DTO gets a counter column with this fixed name instead of one column
        // per field.
        assertEquals(DataType.counter(),
                kva.getTableMetadata(HitCounterDto.class).getColumn("default__counter__column").getType());
        // BundleDto is not created in the loop, yet its table is expected to exist after NoteDto,
        // a bundled entity, was created.
        assertNotNull(kva.getTableMetadata(BundleDto.class));
    }
}
