insert into sys_object (table_name, table_comment, uniquecolumnname, status, changedate)
values ('$table_name$', '$table_comment$', '$uniquecolumnname$', 'A', now())
