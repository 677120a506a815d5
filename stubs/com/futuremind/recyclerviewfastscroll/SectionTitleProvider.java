// A stand-in for the SectionTitleProvider interface of the fast-scroll library
// com.futuremind:recyclerviewfastscroll, which can't be had here. Nothing calls it but the
// adapter that implements it.
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
