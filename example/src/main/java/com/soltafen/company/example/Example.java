/*
 * Opens a Spring context from CassandraConfig and takes its KeyValueAccess. It makes sure the
 * keyspace and the book table exist, then writes two books. It reads them back three ways: by key,
 * by an IN search on isbn, and by an asynchronous key read.
 */
package com.soltafen.company.example;

import com.soltafen.company.access.CassandraConfig;
import com.soltafen.company.access.KeyValueAccess;
import com.soltafen.company.dto.key.SearchCondition;
import com.soltafen.company.dto.key.SearchConditions;

import java.util.Arrays;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Writes two books to the Cassandra of the "defaults" setting group and reads them back.
 */
public final class Example {

    public static void main(String[] args) {
        // try-with-resources closes the context, and with it its beans, even when a call throws.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(CassandraConfig.class)) {
            KeyValueAccess kva = context.getBean(KeyValueAccess.class);
            // The keyspace must exist before createTable; IF NOT EXISTS lets the program run again
            // without error.
            kva.executeState("CREATE KEYSPACE IF NOT EXISTS kva WITH replication = "
                    + "{'class':'SimpleStrategy','replication_factor':1}");
            kva.createTable(BookDto.class);

            kva.insert(Arrays.asList(new BookDto("978-0-00-000001-1", "Kafka on the Shore", 505),
                    new BookDto("978-0-00-000002-8", "The Wind-Up Bird Chronicle", 607)));

            System.out.println("getSingle: " + kva.getSingle("978-0-00-000001-1", BookDto.class));
            SearchConditions both = new SearchConditions(
                    SearchCondition.in("isbn", Arrays.asList("978-0-00-000001-1", "978-0-00-000002-8")));
            for (BookDto book : kva.search(both, BookDto.class)) {
                System.out.println("search: " + book);
            }
            // getUninterruptibly blocks until the future yields the book.
            System.out.println("async getSingle: "
                    + kva.async().getSingle("978-0-00-000002-8", BookDto.class).getUninterruptibly());
        }
    }

    private Example() {
    }
}
