update sys_object set table_comment = '$table_comment$', status = 'C', changedate = now()
where table_name = '$table_name$'
