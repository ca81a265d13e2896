// Stand-in for androidx.paging (paging-runtime), which the build can't get: how many items a page
// loads; an adapter asks for the next page when a bound item is within one page of the end.
package androidx.paging

class PagingConfig(val pageSize: Int, val enablePlaceholders: Boolean = true)
