/* Empty unit: the libraries that stand in for the maker's native code start from it. */
