// Stand-in for the FunDapter library (not served by any registry): gives the text of one field of a row.
package com.weldato.fundapter.extractors;

public interface StringExtractor<T> {
    String getStringValue(T item, int position);
}
