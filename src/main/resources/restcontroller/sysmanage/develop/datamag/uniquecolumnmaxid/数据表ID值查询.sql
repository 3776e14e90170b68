select table_name, table_comment, uniquecolumnname, uniquecolumnmaxid,
    concat('select ''', table_name, ''' as table_name, ifnull(max(', uniquecolumnname, '), 0) as maxid, count(0) as count from ', table_name) as tabledatasql
from sys_object
order by table_name
