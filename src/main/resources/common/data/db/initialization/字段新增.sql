insert into sys_objectcols (table_name, column_name, column_title, column_type, column_default, numeric_precision,
    numeric_scale, column_comment, is_nullable, savedatalog, uniqued, sequence, status)
values ('$table_name$', '$column_name$', '$column_title$', '$column_type$', '$column_default$', $numeric_precision$,
    $numeric_scale$, '$column_comment$', $is_nullable$, $savedatalog$, $uniqued$, $sequence$, 'A')
