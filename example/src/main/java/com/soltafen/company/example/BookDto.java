/*
 * A one-table DTO keyed by isbn alone, with a title and a page count, built through its public
 * constructor by the example program.
 */
package com.soltafen.company.example;

import com.soltafen.company.dto.annotation.Entity;
import com.soltafen.company.dto.annotation.Key;

/** A book, stored in the table kva.book. */
@Entity
public class BookDto {
    @Key
    private String isbn;
    private String title;
    private int pages;

    BookDto() {
    }

    public BookDto(String isbn, String title, int pages) {
        this.isbn = isbn;
        this.title = title;
        this.pages = pages;
    }

    @Override
    public String toString() {
        // Prints the isbn, the quoted title and the page count.
        return isbn + " \"" + title + "\" (" + pages + " pages)";
    }
}
