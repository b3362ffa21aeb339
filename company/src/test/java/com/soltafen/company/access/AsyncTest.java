/*
 * Checks that the asynchronous access taken from the shared synchronous connection gives the same
 * results as the synchronous calls. It covers writes, reads, searches, deletes, operation objects,
 * counters and a bundled DTO. Each test writes rows under fresh random keys and waits on the
 * returned futures with get or getUninterruptibly. It then asserts either on the future's value or
 * on a synchronous read of the same rows. Tables for the six DTO classes are created once, before
 * any test runs.
 */
package com.soltafen.company.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soltafen.company.access.TestDtos.HitCounterDto;
import com.soltafen.company.access.TestDtos.NoteDto;
import com.soltafen.company.access.TestDtos.PageCounterDto;
import com.soltafen.company.access.TestDtos.RankingDto;
import com.soltafen.company.access.TestDtos.SessionDto;
import com.soltafen.company.access.TestDtos.SimpleDto;
import com.soltafen.company.access.cassandra.future.KvaFuture;
import com.soltafen.company.dto.key.SearchCondition;
import com.soltafen.company.dto.key.SearchConditions;
import com.soltafen.company.dto.operation.AbstractOperation;
import com.soltafen.company.dto.operation.Delete;
import com.soltafen.company.dto.operation.Insert;
import com.soltafen.company.dto.operation.Update;
import com.soltafen.company.dto.operation.UpdateColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

public class AsyncTest extends KvaTestBase {
    /**
     * Shared by every test and set once in createTables. JUnit runs the base class's connect
     * first, so kva is already open when it is set.
     */
    private static CassandraAccessAsync async;

    @BeforeClass
    public static void createTables() {
        async = kva.async();
        for (Class<?> dto : Arrays.asList(SimpleDto.class, RankingDto.class, SessionDto.class,
                PageCounterDto.class, HitCounterDto.class, NoteDto.class)) {
            // Each createTable future is awaited before the next class is created, and its result
            // must be true for all six DTO classes.
            assertTrue(async.createTable(dto).getUninterruptibly());
        }
    }

    /**
     * Drains an iterator into a list so that iterator-returning calls can be counted and compared
     * with list-returning ones.
     */
    private static <T> List<T> list(Iterator<T> iterator) {
        List<T> list = new ArrayList<>();
        iterator.forEachRemaining(list::add);
        return list;
    }

    private static SearchConditions byId(String id) {
        return new SearchConditions(SearchCondition.eq("id", id));
    }

    @Test
    public void writesAndReads() throws Exception {
        SimpleDto one = new SimpleDto(unique(), "one", 1);
        SimpleDto two = new SimpleDto(unique(), "two", 2);
        SimpleDto three = new SimpleDto(unique(), "three", 3);
        // get can throw checked exceptions, which is why this test declares throws Exception; the
        // other waits use getUninterruptibly.
        async.insert(one).get();
        async.insert(Arrays.asList(two)).getUninterruptibly();
        async.insertAtomic(Arrays.asList(three)).getUninterruptibly();
        // A row with one.id was just written, so the checked insert is expected to report false.
        assertFalse(async.insertWithCheck(new SimpleDto(one.id, "again", 9)).getUninterruptibly());

        KvaFuture<SimpleDto> single = async.getSingle(one.id, SimpleDto.class);
        // The asynchronous read must match the synchronous read field by field, and the future
        // must report done once get has returned.
        assertSameFields(kva.getSingle(one.id, SimpleDto.class), single.get());
        assertTrue(single.isDone());
        // The middle key is fresh and never stored. getMultiple still returns three futures, with
        // null at index 1, while the iterator variant yields only the two rows it finds.
        List<String> keys = Arrays.asList(two.id, unique(), three.id);
        List<KvaFuture<SimpleDto>> multiple = async.getMultiple(keys, SimpleDto.class);
        assertEquals(3, multiple.size());
        assertNull(multiple.get(1).getUninterruptibly());
        assertSameFields(three, multiple.get(2).getUninterruptibly());
        assertEquals(2, list(async.getMultipleWithIterator(keys, SimpleDto.class)).size());
        assertSameFields(two, async.get(two.id, SimpleDto.class).getUninterruptibly());
        assertTrue(async.isExistSingle(one.id, SimpleDto.class).getUninterruptibly());
        // Each existence future is awaited and collected in key order, so the list must equal the
        // synchronous result: true, false, true.
        assertEquals(kva.isExistMultiple(keys, SimpleDto.class), async.isExistMultiple(keys, SimpleDto.class)
                .stream().map(KvaFuture::getUninterruptibly).collect(Collectors.toList()));

        SessionDto session = new SessionDto(unique(), "bob");
        kva.insert(session);
        // Expecting more than 90 remaining assumes SessionDto rows are written with a TTL; the TTL
        // is read on the user column.
        assertTrue(async.getTTL("user", session.id, SessionDto.class).getUninterruptibly() > 90);
        // Casting the Long result to long makes assertEquals pick its long overload instead of
        // being ambiguous.
        assertEquals(kva.getFieldWriteTime("name", one), (long) async.getFieldWriteTime("name", one)
                .getUninterruptibly());
        assertEquals(kva.getFieldWriteTimeByKey("name", one.id, SimpleDto.class),
                (long) async.getFieldWriteTimeByKey("name", one.id, SimpleDto.class).getUninterruptibly());
    }

    @Test
    public void searches() {
        String group = unique();
        kva.insert(Arrays.asList(new RankingDto(group, 1, "a", null), new RankingDto(group, 2, "b", null)));
        SearchConditions conditions = new SearchConditions(SearchCondition.eq("groupName", group));

        // Both rows share one partition, and the expected list 2, 1 means the higher itemRank
        // comes back first.
        assertEquals(Arrays.asList(2, 1), async.search(conditions, RankingDto.class).getUninterruptibly().stream()
                .map(dto -> dto.itemRank).collect(Collectors.toList()));
        // The limit of 1 cuts the two matching rows down to one.
        assertEquals(1, async.search(conditions, RankingDto.class, 1).getUninterruptibly().size());
        assertEquals(2, list(async.searchWithIterator(conditions, RankingDto.class).getUninterruptibly()).size());
        // The explicit type arguments supply the key type, which the call's arguments cannot. Each
        // key is the list of key column values of one row.
        List<List<Object>> keys = async.<List<Object>, RankingDto>searchKeys(conditions, RankingDto.class, 10)
                .getUninterruptibly();
        assertEquals(kva.searchKeys(conditions, RankingDto.class, 10), keys);
        assertEquals(keys, list(async.<List<Object>, RankingDto>searchKeysWithIterator(conditions,
                RankingDto.class).getUninterruptibly()));
        // Counting with a limit of 10 must give the two rows written above.
        assertEquals(2L, (long) async.countSearchResult(conditions, RankingDto.class, 10).getUninterruptibly());

        // Sizes are compared instead of fixed counts because the table also holds rows from the
        // other tests, and nothing writes between the two reads.
        assertEquals(kva.searchAll(SimpleDto.class).size(), async.searchAll(SimpleDto.class).getUninterruptibly()
                .size());
        assertEquals(kva.searchAll(SimpleDto.class).size(),
                list(async.searchAllWithIterator(SimpleDto.class).getUninterruptibly()).size());
        // Both calls ask for at most 5 distinct partition keys and must return the same list.
        assertEquals(kva.getDistinctPartitionKeys(SimpleDto.class, 5),
                async.getDistinctPartitionKeys(SimpleDto.class, 5).getUninterruptibly());
    }

    @Test
    public void deletes() {
        List<SimpleDto> dtos = new ArrayList<>();
        // Seven rows are written, one for each delete method below, used by index 0 to 6.
        for (int i = 0; i < 7; i++) {
            dtos.add(new SimpleDto(unique(), "d" + i, i));
        }
        kva.insert(dtos);
        assertTrue(async.delete(dtos.get(0)).getUninterruptibly());
        assertTrue(async.delete(dtos.subList(1, 2)).getUninterruptibly());
        assertTrue(async.deleteAtomic(dtos.subList(2, 3)).getUninterruptibly());
        // The values of these by-key futures are not checked; only the final existence check
        // proves that they worked.
        async.deleteByKeySingle(dtos.get(3).id, SimpleDto.class).getUninterruptibly();
        async.deleteByKeyMultiple(Arrays.asList(dtos.get(4).id), SimpleDto.class).getUninterruptibly();
        async.deleteByKeyAtomicMultiple(Arrays.asList(dtos.get(5).id), SimpleDto.class).getUninterruptibly();
        // Row 6 exists, so deleteIfExist reports true; the by-key variant then finds nothing and
        // reports false.
        assertTrue(async.deleteIfExist(dtos.get(6)).getUninterruptibly());
        assertFalse(async.deleteByKeyIfExist(dtos.get(6).id, SimpleDto.class).getUninterruptibly());
        // All seven ids must now be absent.
        assertEquals(Collections.nCopies(7, false), kva.isExistMultiple(
                dtos.stream().map(dto -> dto.id).collect(Collectors.toList()), SimpleDto.class));
    }

    @Test
    public void operations() {
        SimpleDto dto = new SimpleDto(unique(), "v1", 1);
        // The first conditional insert succeeds, and repeating it for the same key in an atomic
        // batch must fail.
        assertTrue(async.insertByOperation(new Insert.Builder(dto).ifNotExists().build()).getUninterruptibly());
        assertFalse(async.insertAtomicByOperations(Arrays.asList(new Insert.Builder(dto).ifNotExists().build()))
                .getUninterruptibly());
        // The update sets count to 2 only while name is still v1, which is true after the insert
        // above.
        assertTrue(async.updateByOperation(new Update.Builder(SimpleDto.class, byId(dto.id))
                .updateColumn(UpdateColumn.set("count", 2)).onlyIf("name", "v1").build()).getUninterruptibly());
        // The check field name holds v1, not other, so this update is refused. The next call
        // checks for v1, applies, and count becomes 3.
        assertFalse(async.updateWithCheck(new SimpleDto(dto.id, "v2", 3), "name", "other").getUninterruptibly());
        assertTrue(async.updateWithCheck(new SimpleDto(dto.id, "v2", 3), "name", "v1").getUninterruptibly());
        assertEquals(3, kva.getSingle(dto.id, SimpleDto.class).count);

        String added = unique();
        List<AbstractOperation> mixed = Arrays.asList(new Insert.Builder(new SimpleDto(added, "new", 0)).build(),
                new Delete.Builder(SimpleDto.class, byId(dto.id)).build());
        // The batch inserts a new row and deletes the existing one, so afterwards the new key
        // exists and the deleted one does not.
        assertEquals(true, async.executeAtomicByOperations(mixed).getUninterruptibly());
        assertEquals(Arrays.asList(true, false), kva.isExistMultiple(Arrays.asList(added, dto.id), SimpleDto.class));
        // ifExists on the row that was just inserted reports true.
        assertTrue(async.deleteByOperation(new Delete.Builder(SimpleDto.class, byId(added)).ifExists().build())
                .getUninterruptibly());
    }

    @Test
    public void counters() throws ExecutionException, InterruptedException {
        String page = unique();
        // The later asserts show the constructor arguments are key, views, likes, so views for
        // page are 4 plus 1, which is 5.
        async.increaseCounter(new PageCounterDto(page, 4, 2)).getUninterruptibly();
        async.increaseCounters(Arrays.asList(new PageCounterDto(page, 1, 0), new PageCounterDto(unique(), 1, 1)))
                .getUninterruptibly();
        assertEquals(5, kva.getSingle(page, PageCounterDto.class).views);
        async.deleteCounters(Arrays.asList(page), PageCounterDto.class).getUninterruptibly();
        // After deleteCounters the synchronous read still returns a DTO, with views back at 0.
        assertEquals(0, kva.getSingle(page, PageCounterDto.class).views);

        String site = unique();
        // A hit counter key is the pair site and path, and both keys here share the same site.
        List<String> top = Arrays.asList(site, "/");
        List<String> news = Arrays.asList(site, "/news");
        async.increaseSingleCounter(top, 2, HitCounterDto.class).getUninterruptibly();
        async.increaseSingleCounters(Collections.singletonMap(news, 3L), HitCounterDto.class).getUninterruptibly();
        assertEquals(2L, (long) async.getSingleCounterValue(top, HitCounterDto.class).get());
        assertEquals(3L, (long) async.getSingleCounterValues(Arrays.asList(news), HitCounterDto.class).get(0).get());
        // Summing the two keys gives 2 plus 3, which is 5. The eq condition on site selects both
        // rows and gives the same sum.
        assertEquals(5L, (long) async.sumUpSingleCounterValue(Arrays.asList(top, news), HitCounterDto.class).get());
        assertEquals(5L, (long) async.sumUpSingleCounterValue(new SearchConditions(SearchCondition.eq("site", site)),
                HitCounterDto.class).get());
        async.deleteCounters(Arrays.asList(top, news), HitCounterDto.class).getUninterruptibly();
        // After both counters are deleted the sum must be 0.
        assertEquals(0, kva.sumUpSingleCounterValue(Arrays.asList(top, news), HitCounterDto.class));
    }

    @Test
    public void bundledDto() {
        // The bundled DTO must work through the asynchronous access with the same insert, read,
        // searchAll and delete calls.
        NoteDto note = new NoteDto(unique(), "async");
        async.insert(note).getUninterruptibly();
        assertSameFields(note, async.getSingle(note.id, NoteDto.class).getUninterruptibly());
        assertTrue(async.searchAll(NoteDto.class).getUninterruptibly().stream()
                .anyMatch(read -> read.id.equals(note.id)));
        async.delete(note).getUninterruptibly();
        // The deletion is confirmed through the synchronous access.
        assertNull(kva.getSingle(note.id, NoteDto.class));
    }
}
