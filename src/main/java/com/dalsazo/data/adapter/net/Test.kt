/*
 * Declares an empty class in the network adapter package, with no members or behavior.
 */
package com.dalsazo.data.adapter.net

class Test
