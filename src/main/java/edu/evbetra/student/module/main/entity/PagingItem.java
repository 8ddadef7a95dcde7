/*
 * Holds paging counters. hashMore compares currentPage with totalCount directly, so page 2 of 5
 * gives true.
 */
package edu.evbetra.student.module.main.entity;

public class PagingItem  {

        public int totalCount;
        public int perPage;
        public int currentPage;
        public boolean hashMore(){
            return currentPage < totalCount;
        }
}
