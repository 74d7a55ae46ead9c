-- Tables that the report screens read, for PostgreSQL.

CREATE TABLE document (
    library_id integer,
    volume_id integer,
    accession_number text,
    accession_series text,
    material_type_id integer,
    invoice_cost double precision,
    custom text
);

CREATE TABLE temp_dept_statistic_report (
    barcode text,
    library_id integer,
    department text,
    yearac text,
    volume_id integer,
    cost double precision,
    material_type_id integer,
    accession_series text
);

CREATE TABLE adm_co_material_type (
    material_type_id integer,
    material_type text
);

CREATE TABLE cataloguerecord (
    cataloguerecordid integer,
    owner_library_id integer
);

CREATE TABLE searchable_cataloguerecord (
    cataloguerecordid integer,
    owner_library_id integer,
    wholecataloguerecord text
);

CREATE TABLE cat_volume (
    volume_id integer,
    cataloguerecordid integer,
    owner_library_id integer
);

CREATE TABLE acq_request (
    request_id integer,
    library_id integer,
    request_date date,
    title text,
    author text,
    publisher text,
    edition text,
    isbn text,
    price numeric,
    currency_code text,
    no_of_copies integer,
    reject_status text
);

CREATE TABLE acq_request_am (
    request_id integer,
    library_id integer,
    ass_request_id integer
);

CREATE TABLE acq_request_am_copy (
    copy_id integer,
    request_id integer,
    library_id integer,
    status text,
    accession_no text,
    accession_library_id integer,
    invoice_id integer,
    price numeric,
    currency_code text
);

CREATE TABLE acq_request_budget (
    request_id integer,
    budget_head text
);

CREATE TABLE acq_order (
    order_id integer,
    library_id integer,
    order_number text,
    vendor_id integer
);

CREATE TABLE acq_order_copy_history (
    order_id integer,
    library_id integer,
    copy_id integer,
    status text
);

CREATE TABLE acq_invoice (
    invoice_id integer,
    library_id integer,
    invoice_no text
);

CREATE TABLE acq_vendor (
    vendor_id integer,
    library_id integer,
    name text
);

CREATE TABLE acq_currency_conversion (
    library_id integer,
    currency_code text,
    conversion_rate double precision
);

CREATE TABLE patron_category (
    patron_category_id integer,
    library_id integer,
    patron_category_name text
);

CREATE TABLE dept (
    dept_id integer,
    library_id integer,
    dept_name text
);

CREATE TABLE course (
    course_id integer,
    library_id integer,
    course_name text
);

CREATE TABLE catalogue_sublocation (
    id integer,
    library_id integer,
    sublocation text
);

CREATE TABLE patron (
    patron_id text,
    library_id integer,
    patron_category_id integer,
    dept_id integer,
    course_id integer,
    sub_location_id integer
);

CREATE TABLE cir_transaction (
    patron_id text,
    patron_library_id integer,
    ta_date timestamp
);

CREATE TABLE ref_material_transaction (
    patron_id text,
    patron_library_id integer,
    ta_date timestamp
);

CREATE TABLE visitor_log (
    patron_id text,
    library_id integer,
    in_time timestamp
);

CREATE TABLE da_attachment_access (
    patron_id text,
    patron_library_id integer,
    access_timestamp timestamp
);
