/*
 * Data holder for a list of page-number records, where records compare by id only.
 */
package edu.evbetra.student.module.task.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

public class PagerNumberOutput extends BaseResponse
{

    public List<Data> data;

    public static class Data
    {
        public int id;

        public String msg;
        public String name;
        public int page_num;

        /**
         * Two Data values with equal id are equal whatever their msg, name or page_num, and
         * hashCode returns id itself (id 7 hashes to 7) to match.
         */
        @Override
        public boolean equals( final Object o )
        {
            if ( this != o )
            {
                if ( o == null || getClass() != o.getClass() )
                {
                    return false;
                }

                final Data data = (Data) o;

                return id == data.id;
            }
            return true;
        }

        @Override
        public int hashCode()
        {
            return id;
        }

    }
}
