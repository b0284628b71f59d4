/*
 * Supplies a new, empty LinkedList of strings on each invocation.
 */
package com.brinovia.spp.bean

import java.util.LinkedList

object StringQueueFactory : () -> LinkedList<String> {

        override fun invoke(): LinkedList<String> = LinkedList()
    }
