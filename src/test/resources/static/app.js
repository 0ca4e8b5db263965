// a static file for AuthFilterTest
