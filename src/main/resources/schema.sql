-- 系统表：DBInitialization登记对象表前即需存在
create table sys_object (
    table_name varchar(100) not null primary key,
    table_comment varchar(500) not null default '',
    uniquecolumnname varchar(100) not null default '',
    uniquecolumnmaxid bigint not null default 0,
    contrast smallint not null default 0,
    contrast_sequence int not null default 0,
    status varchar(1) null,
    changedate datetime null
) comment '系统对象表';

create table sys_objectcols (
    table_name varchar(100) not null,
    column_name varchar(100) not null,
    column_title varchar(500) not null default '',
    column_type varchar(20) not null default '',
    column_default varchar(500) not null default '',
    numeric_precision int not null default 0,
    numeric_scale int not null default 0,
    column_comment varchar(500) not null default '',
    is_nullable smallint not null default 1,
    savedatalog smallint not null default 0,
    uniqued smallint not null default 0,
    sequence int not null default 0,
    status varchar(1) null,
    primary key (table_name, column_name)
) comment '系统对象字段表';

create table sys_parameter (
    paramname varchar(100) not null primary key,
    paramvalue varchar(2000) not null default ''
) comment '系统参数表';
